/*
 * Applies RegularText's font, then the text_normalp2_size dimension; the steps match
 * RegularNormalP2Text, and invoke delegates to applyStyle.
 */
package com.quavetro.quavetro.v2.styles

import android.widget.TextView
import com.quavetro.quavetro.R
import org.jetbrains.anko.textSizeDimen

object RegularNormalP2LabelText : (TextView) -> Unit {

    override fun invoke(textView: TextView) {
        RegularNormalP2LabelText.applyStyle(textView)
    }

    fun applyStyle(textView: TextView) {
        RegularText.applyStyle(textView)
        textView.textSizeDimen = R.dimen.text_normalp2_size
    }
}
