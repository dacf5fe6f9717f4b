/*
 * Sets the LightText font, then the text_big_size2 dimension and centered gravity; invoke forwards
 * to applyStyle so the object acts as a (TextView) -> Unit.
 */
package com.quavetro.quavetro.v2.styles

import android.view.Gravity
import android.widget.TextView
import com.quavetro.quavetro.R
import org.jetbrains.anko.textSizeDimen

object LightBigCenteredText : (TextView) -> Unit {

    override fun invoke(textView: TextView) {
        LightBigCenteredText.applyStyle(textView)
    }

    fun applyStyle(textView: TextView) {
        LightText.applyStyle(textView)
        textView.textSizeDimen = R.dimen.text_big_size2
        textView.gravity = Gravity.CENTER
    }
}
