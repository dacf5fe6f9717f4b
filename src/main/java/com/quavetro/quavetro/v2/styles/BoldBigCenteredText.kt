/*
 * Makes a TextView bold, big and centered: invoke delegates to applyStyle, which applies
 * BoldText's font first and then sets the text_big_size1 size and Gravity.CENTER.
 */
package com.quavetro.quavetro.v2.styles

import android.view.Gravity
import android.widget.TextView
import com.quavetro.quavetro.R
import org.jetbrains.anko.textSizeDimen

object BoldBigCenteredText : (TextView) -> Unit {

    override fun invoke(textView: TextView) {
        BoldBigCenteredText.applyStyle(textView)
    }

    fun applyStyle(textView: TextView) {
        BoldText.applyStyle(textView)
        textView.textSizeDimen = R.dimen.text_big_size1
        textView.gravity = Gravity.CENTER
    }
}
