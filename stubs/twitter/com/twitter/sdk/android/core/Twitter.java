// Stand-in for Twitter Kit 3.x (com.twitter.sdk.android:twitter-core), written from the app's callers:
// initialize keeps the configuration for the rest of the Twitter stand-in; it opens no connection.
package com.twitter.sdk.android.core;

public class Twitter {
    private static volatile TwitterConfig config;

    private Twitter() {
    }

    public static void initialize(TwitterConfig twitterConfig) {
        if (twitterConfig == null) throw new IllegalArgumentException("TwitterConfig must not be null.");
        config = twitterConfig;
    }

    /** The configuration given to initialize, or null before it ran. */
    static TwitterConfig config() {
        return config;
    }
}
