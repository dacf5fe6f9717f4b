/*
 * Gives a TextView the BoldText font and the text_normal_size dimension through applyStyle, which
 * invoke calls so the object works as a function.
 */
package com.quavetro.quavetro.v2.styles

import android.widget.TextView
import com.quavetro.quavetro.R
import org.jetbrains.anko.textSizeDimen

object BoldNormalText : (TextView) -> Unit {

    override fun invoke(textView: TextView) {
        BoldNormalText.applyStyle(textView)
    }

    fun applyStyle(textView: TextView) {
        BoldText.applyStyle(textView)
        textView.textSizeDimen = R.dimen.text_normal_size
    }
}
