// Stand-in for Twitter Kit 3.x (com.twitter.sdk.android:twitter-core), written from the app's callers
// (LoginActivity, SettingsController, MainActivity): the holder of the session manager. Like the kit it needs
// Twitter.initialize first; each new configuration (a new application start) gets a new TwitterCore whose
// sessions live in that application's shared preferences, as the kit keeps them.
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static TwitterCore instance;

    private final TwitterConfig config;
    private final SessionManager<TwitterSession> sessionManager;

    private TwitterCore(TwitterConfig config) {
        this.config = config;
        this.sessionManager = new StoredSession(config.context());
    }

    public static TwitterCore getInstance() {
        TwitterConfig config = Twitter.config();
        if (config == null) throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        synchronized (TwitterCore.class) {
            if (instance == null || instance.config != config) instance = new TwitterCore(config);
            return instance;
        }
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }
}
