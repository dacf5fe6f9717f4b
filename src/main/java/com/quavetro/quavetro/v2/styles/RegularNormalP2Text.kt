/*
 * Gives a TextView RegularText's font and the text_normalp2_size dimension; invoke calls
 * applyStyle so the object can be passed as a function.
 */
package com.quavetro.quavetro.v2.styles

import android.widget.TextView
import com.quavetro.quavetro.R
import org.jetbrains.anko.textSizeDimen

object RegularNormalP2Text : (TextView) -> Unit {

    override fun invoke(textView: TextView) {
        RegularNormalP2Text.applyStyle(textView)
    }

    fun applyStyle(textView: TextView) {
        RegularText.applyStyle(textView)
        textView.textSizeDimen = R.dimen.text_normalp2_size
    }
}
