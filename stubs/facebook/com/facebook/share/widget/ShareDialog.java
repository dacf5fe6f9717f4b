// Stand-in for the Facebook SDK 4.x (com.facebook.android:facebook-share), written from the app's callers
// (ShowMessageController): the share dialog. It shows nothing and posts nothing; it keeps the content last shown,
// which a test reads with TestShares.lastShownContent().
package com.facebook.share.widget;

import android.app.Activity;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public ShareDialog(Activity activity) {
        if (activity == null) throw new IllegalArgumentException("activity must not be null");
    }

    public void show(ShareLinkContent content) {
        TestShares.shown(content);
    }
}
