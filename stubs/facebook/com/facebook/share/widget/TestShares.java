// Stand-in for the Facebook SDK 4.x (com.facebook.android:facebook-share), written from the app's callers:
// NOT a library member. Lets a test read what the app last handed ShareDialog.show. No app code calls it.
package com.facebook.share.widget;

import com.facebook.share.model.ShareLinkContent;

public final class TestShares {
    private static volatile ShareLinkContent last;

    private TestShares() {
    }

    /** The content of the last ShareDialog.show, or null when none was shown. */
    public static ShareLinkContent lastShownContent() {
        return last;
    }

    static void shown(ShareLinkContent content) {
        last = content;
    }
}
