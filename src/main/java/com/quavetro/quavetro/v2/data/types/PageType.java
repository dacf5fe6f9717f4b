/*
 * Enumerates seven pages, each tied at construction to a string resource id for its label.
 * getLabelRes returns that id, which never changes after construction.
 */
package com.quavetro.quavetro.v2.data.types;

import com.quavetro.quavetro.R;

public enum PageType {
    EXPLORE(R.string.explore),
    FOLLOWING(R.string.following),
    PRIVATE(R.string._private),
    PLAY(R.string.play),
    PROFILE(R.string.profile),
    BOOKMARKS(R.string.bookmarks),
    WALLET(R.string.wallet);

    private final int labelRes;

    PageType(int label) {
        this.labelRes = label;
    }

    public final int getLabelRes() {
        return labelRes;
    }
}
