// Stand-in for Twitter Kit 3.x (com.twitter.sdk.android:twitter-core), written from the app's callers: keeps the
// active TwitterSession in the application's shared preferences (as the kit's PersistedSessionManager does).
package com.twitter.sdk.android.core;

import android.content.Context;
import android.content.SharedPreferences;

final class PersistedSessionManager implements SessionManager<TwitterSession> {
    private static final String PREFS = "com.twitter.sdk.android:session_store";
    private static final String USER_ID = "active_user_id";
    private static final String USER_NAME = "active_user_name";
    private static final String TOKEN = "active_token";
    private static final String SECRET = "active_secret";

    private final SharedPreferences prefs;
    private TwitterSession active;

    PersistedSessionManager(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.contains(USER_ID)) {
            active = new TwitterSession(
                    new TwitterAuthToken(prefs.getString(TOKEN, null), prefs.getString(SECRET, null)),
                    prefs.getLong(USER_ID, 0L),
                    prefs.getString(USER_NAME, null));
        }
    }

    @Override
    public synchronized TwitterSession getActiveSession() {
        return active;
    }

    @Override
    public synchronized void setActiveSession(TwitterSession session) {
        if (session == null) throw new IllegalArgumentException("Session must not be null!");
        active = session;
        TwitterAuthToken authToken = session.getAuthToken();
        prefs.edit()
                .putLong(USER_ID, session.getUserId())
                .putString(USER_NAME, session.getUserName())
                .putString(TOKEN, authToken == null ? null : authToken.token)
                .putString(SECRET, authToken == null ? null : authToken.secret)
                .apply();
    }

    @Override
    public synchronized void clearActiveSession() {
        active = null;
        prefs.edit().clear().apply();
    }
}
