// Stand-in for Twitter Kit 3.x (com.twitter.sdk.android:tweet-composer), written from the app's callers
// (ShowMessageController): the tweet composer. show() opens nothing and posts nothing; it keeps the link last
// shown, which a test reads with TestTweets.lastShownUrl().
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import java.net.URL;

public class TweetComposer {

    private TweetComposer() {
    }

    public static class Builder {
        private URL url;

        public Builder(Context context) {
            if (context == null) throw new IllegalArgumentException("Context must not be null.");
        }

        public Builder url(URL url) {
            if (url == null) throw new IllegalArgumentException("url must not be null.");
            if (this.url != null) throw new IllegalStateException("url already set.");
            this.url = url;
            return this;
        }

        public void show() {
            TestTweets.shown(url);
        }
    }
}
