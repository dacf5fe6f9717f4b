/*
 * Applies RegularNormalText, then overrides its text_normal_size with text_semi_big_size1; the
 * size line must follow the base call, or it would be overwritten.
 */
package com.quavetro.quavetro.v2.styles

import android.widget.TextView
import com.quavetro.quavetro.R
import org.jetbrains.anko.textSizeDimen

object RegularSemiBigText : (TextView) -> Unit {

    override fun invoke(textView: TextView) {
        RegularSemiBigText.applyStyle(textView)
    }

    fun applyStyle(textView: TextView) {
        RegularNormalText.applyStyle(textView)
        textView.textSizeDimen = R.dimen.text_semi_big_size1
    }
}
