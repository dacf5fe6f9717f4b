/*
 * Applies SemiBoldText's font, then the text_big_size1 dimension, the same size
 * BoldBigCenteredText uses; invoke delegates to applyStyle.
 */
package com.quavetro.quavetro.v2.styles

import android.widget.TextView
import com.quavetro.quavetro.R
import org.jetbrains.anko.textSizeDimen

object SemiBoldBigText : (TextView) -> Unit {

    override fun invoke(textView: TextView) {
        SemiBoldBigText.applyStyle(textView)
    }

    fun applyStyle(textView: TextView) {
        SemiBoldText.applyStyle(textView)
        textView.textSizeDimen = R.dimen.text_big_size1
    }
}
