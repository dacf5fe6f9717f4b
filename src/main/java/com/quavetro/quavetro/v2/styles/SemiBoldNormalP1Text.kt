/*
 * Sets SemiBoldText's font and then text_normalp1_size; invoke forwards to applyStyle, so the
 * object can be passed as a (TextView) -> Unit.
 */
package com.quavetro.quavetro.v2.styles

import android.widget.TextView
import com.quavetro.quavetro.R
import org.jetbrains.anko.textSizeDimen

object SemiBoldNormalP1Text : (TextView) -> Unit {

    override fun invoke(textView: TextView) {
        SemiBoldNormalP1Text.applyStyle(textView)
    }

    fun applyStyle(textView: TextView) {
        SemiBoldText.applyStyle(textView)
        textView.textSizeDimen = R.dimen.text_normalp1_size
    }
}
