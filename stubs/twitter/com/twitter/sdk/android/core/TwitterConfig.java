// Stand-in for Twitter Kit 3.x (com.twitter.sdk.android:twitter-core), written from the app's callers:
// the configuration handed to Twitter.initialize (the application context and the auth config).
package com.twitter.sdk.android.core;

import android.content.Context;

/**
 * Carries the application context (or the given context when it has none) and the auth config to
 * Twitter.initialize; build passes on the auth config as set, null when none was.
 */
public class TwitterConfig {
    private final Context context;
    private final TwitterAuthConfig authConfig;

    private TwitterConfig(Context context, TwitterAuthConfig authConfig) {
        this.context = context;
        this.authConfig = authConfig;
    }

    Context context() {
        return context;
    }

    TwitterAuthConfig authConfig() {
        return authConfig;
    }

    public static class Builder {
        private final Context context;
        private TwitterAuthConfig authConfig;

        public Builder(Context context) {
            if (context == null) throw new IllegalArgumentException("Context must not be null.");
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            if (authConfig == null) throw new IllegalArgumentException("TwitterAuthConfig must not be null.");
            this.authConfig = authConfig;
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig(context, authConfig);
        }
    }
}
