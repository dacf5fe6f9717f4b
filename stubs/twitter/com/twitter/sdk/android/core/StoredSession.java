// Stand-in for Twitter Kit 3.x (com.twitter.sdk.android:twitter-core), written from the app's callers: keeps the
// active TwitterSession in the application's shared preferences, so that it outlives the app's activities.
package com.twitter.sdk.android.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds one session in memory, loaded at construction from a private preferences file only when a
 * user id is stored there; each set rewrites that file, and clearing empties all of it.
 */
final class StoredSession implements SessionManager<TwitterSession> {
    private static final String PREFS = "twitter_login";
    private static final String USER_ID = "user_id";
    private static final String USER_NAME = "user_name";
    private static final String TOKEN = "token";
    private static final String SECRET = "secret";

    private final SharedPreferences prefs;
    private TwitterSession active;

    StoredSession(Context context) {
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
