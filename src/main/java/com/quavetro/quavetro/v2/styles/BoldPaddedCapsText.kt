/*
 * Builds on BoldNormalP2Text's font and size, then adds 4 dip of compound-drawable padding,
 * converted to pixels for the view's context, and turns on all-caps.
 */
package com.quavetro.quavetro.v2.styles

import android.widget.TextView
import org.jetbrains.anko.dip

object BoldPaddedCapsText : (TextView) -> Unit {

    override fun invoke(textView: TextView) {
        BoldPaddedCapsText.applyStyle(textView)
    }

    fun applyStyle(textView: TextView) {
        BoldNormalP2Text.applyStyle(textView)
        textView.compoundDrawablePadding = textView.context.dip(4)
        textView.isAllCaps = true
    }
}
