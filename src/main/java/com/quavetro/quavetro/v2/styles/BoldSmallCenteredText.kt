/*
 * Applies the BoldText font, then text_small_size and Gravity.CENTER; BoldSmallCenteredCapsText
 * builds on this, so any change here also reaches that style.
 */
package com.quavetro.quavetro.v2.styles

import android.view.Gravity
import android.widget.TextView
import com.quavetro.quavetro.R
import org.jetbrains.anko.textSizeDimen

object BoldSmallCenteredText : (TextView) -> Unit {

    override fun invoke(textView: TextView) {
        BoldSmallCenteredText.applyStyle(textView)
    }

    fun applyStyle(textView: TextView) {
        BoldText.applyStyle(textView)
        textView.textSizeDimen = R.dimen.text_small_size
        textView.gravity = Gravity.CENTER
    }
}
