// Stand-in for the Facebook SDK 4.x (com.facebook.android:facebook-core), written from the app's callers
// (LoginActivity): the error a Facebook request reports.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException() {
        super();
    }

    public FacebookException(String message) {
        super(message);
    }
}
