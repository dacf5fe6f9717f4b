// Stand-in for Twitter Kit 3.x (com.twitter.sdk.android:tweet-composer), written from the app's callers:
// NOT a library member. Lets a test read what the app last handed TweetComposer. No app code calls it.
package com.twitter.sdk.android.tweetcomposer;

import java.net.URL;

public final class TestTweets {
    private static volatile URL lastUrl;

    private TestTweets() {
    }

    /** The link of the last TweetComposer shown, or null when none was shown or it had none. */
    public static URL lastShownUrl() {
        return lastUrl;
    }

    static void shown(URL url) {
        lastUrl = url;
    }
}
