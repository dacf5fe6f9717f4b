/*
 * Starts from RegularNormalText, replaces its normal size with text_semi_big_size1, then calls
 * setShadowLayer with zero radius and zero offsets, which Android treats as removing the shadow.
 */
package com.quavetro.quavetro.v2.styles

import android.widget.TextView
import com.quavetro.quavetro.R
import org.jetbrains.anko.textSizeDimen

object RegularSemiBigShadowText : (TextView) -> Unit {

    override fun invoke(textView: TextView) {
        RegularSemiBigShadowText.applyStyle(textView)
    }

    fun applyStyle(textView: TextView) {
        RegularNormalText.applyStyle(textView)
        textView.textSizeDimen = R.dimen.text_semi_big_size1
        textView.setShadowLayer(0f, 0f, 0f, android.R.color.transparent)
    }
}
