/*
 * Applies the BoldText font, then the text_normalp2_size dimension; BoldPaddedCapsText builds on
 * this, so changes here carry over to it.
 */
package com.quavetro.quavetro.v2.styles

import android.widget.TextView
import com.quavetro.quavetro.R
import org.jetbrains.anko.textSizeDimen

object BoldNormalP2Text : (TextView) -> Unit {

    override fun invoke(textView: TextView) {
        BoldNormalP2Text.applyStyle(textView)
    }

    fun applyStyle(textView: TextView) {
        BoldText.applyStyle(textView)
        textView.textSizeDimen = R.dimen.text_normalp2_size
    }
}
