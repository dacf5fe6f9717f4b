/*
 * Applies the BoldText font, then text_semi_big_size1; invoke just forwards to applyStyle, so the
 * object can be passed as a (TextView) -> Unit.
 */
package com.quavetro.quavetro.v2.styles

import android.widget.TextView
import com.quavetro.quavetro.R
import org.jetbrains.anko.textSizeDimen

object BoldSemiBigText : (TextView) -> Unit {

    override fun invoke(textView: TextView) {
        BoldSemiBigText.applyStyle(textView)
    }

    fun applyStyle(textView: TextView) {
        BoldText.applyStyle(textView)
        textView.textSizeDimen = R.dimen.text_semi_big_size1
    }
}
