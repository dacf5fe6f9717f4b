// Stand-in for Twitter Kit 3.x (com.twitter.sdk.android:twitter-core), written from the app's callers
// (LoginActivity, SettingsController, MainActivity): the signed-in session.
package com.twitter.sdk.android.core;

public interface SessionManager<T> {
    /** The active session, or null when nobody is signed in. */
    T getActiveSession();

    void setActiveSession(T session);

    void clearActiveSession();
}
