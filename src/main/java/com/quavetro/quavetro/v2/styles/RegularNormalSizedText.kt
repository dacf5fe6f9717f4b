/*
 * Applies RegularText's font and then text_normal_size, the same two steps RegularNormalText
 * takes; invoke forwards to applyStyle.
 */
package com.quavetro.quavetro.v2.styles

import android.widget.TextView
import com.quavetro.quavetro.R
import org.jetbrains.anko.textSizeDimen

object RegularNormalSizedText : (TextView) -> Unit {

    override fun invoke(textView: TextView) {
        RegularNormalSizedText.applyStyle(textView)
    }

    fun applyStyle(textView: TextView) {
        RegularText.applyStyle(textView)
        textView.textSizeDimen = R.dimen.text_normal_size
    }
}
