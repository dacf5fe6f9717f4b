/*
 * Applies the BoldText font, then the text_normalp1_size dimension; invoke forwards to applyStyle
 * so the object can be passed as a (TextView) -> Unit.
 */
package com.quavetro.quavetro.v2.styles

import android.widget.TextView
import com.quavetro.quavetro.R
import org.jetbrains.anko.textSizeDimen

object BoldNormalP1Text : (TextView) -> Unit {

    override fun invoke(textView: TextView) {
        BoldNormalP1Text.applyStyle(textView)
    }

    fun applyStyle(textView: TextView) {
        BoldText.applyStyle(textView)
        textView.textSizeDimen = R.dimen.text_normalp1_size
    }
}
