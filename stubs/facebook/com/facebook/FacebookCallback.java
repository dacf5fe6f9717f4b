// Stand-in for the Facebook SDK 4.x (com.facebook.android:facebook-core), written from the app's callers
// (LoginActivity): the listener of a Facebook request.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
