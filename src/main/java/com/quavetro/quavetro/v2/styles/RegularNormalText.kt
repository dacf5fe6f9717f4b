/*
 * Sets RegularText's font and text_normal_size; RegularSemiBigText, RegularSemiBigShadowText and
 * RegularStyleText build on it, and the first two then replace the size.
 */
package com.quavetro.quavetro.v2.styles

import android.widget.TextView
import com.quavetro.quavetro.R
import org.jetbrains.anko.textSizeDimen

object RegularNormalText : (TextView) -> Unit {

    override fun invoke(textView: TextView) {
        RegularNormalText.applyStyle(textView)
    }

    fun applyStyle(textView: TextView) {
        RegularText.applyStyle(textView)
        textView.textSizeDimen = R.dimen.text_normal_size
    }
}
