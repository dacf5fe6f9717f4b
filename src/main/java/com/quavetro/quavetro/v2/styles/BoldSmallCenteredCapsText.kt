/*
 * Reuses BoldSmallCenteredText for the font, the small size and centering, then turns on all-caps;
 * invoke delegates to applyStyle.
 */
package com.quavetro.quavetro.v2.styles

import android.widget.TextView

object BoldSmallCenteredCapsText : (TextView) -> Unit {

    override fun invoke(textView: TextView) {
        BoldSmallCenteredCapsText.applyStyle(textView)
    }

    fun applyStyle(textView: TextView) {
        BoldSmallCenteredText.applyStyle(textView)
        textView.isAllCaps = true
    }
}
