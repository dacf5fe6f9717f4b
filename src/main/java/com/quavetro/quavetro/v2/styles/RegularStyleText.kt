/*
 * Applies exactly RegularNormalText's font and size; invoke forwards to applyStyle.
 */
package com.quavetro.quavetro.v2.styles

import android.widget.TextView

object RegularStyleText : (TextView) -> Unit {

    override fun invoke(textView: TextView) {
        RegularStyleText.applyStyle(textView)
    }

    fun applyStyle(textView: TextView) {
        RegularNormalText.applyStyle(textView)
    }
}
