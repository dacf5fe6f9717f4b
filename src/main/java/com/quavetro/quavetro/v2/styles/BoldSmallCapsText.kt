/*
 * Sets the BoldText font, then the text_small_size2 dimension and all-caps display; invoke
 * delegates to applyStyle so the object doubles as a styling function.
 */
package com.quavetro.quavetro.v2.styles

import android.widget.TextView
import com.quavetro.quavetro.R
import org.jetbrains.anko.textSizeDimen

object BoldSmallCapsText : (TextView) -> Unit {

    override fun invoke(textView: TextView) {
        BoldSmallCapsText.applyStyle(textView)
    }

    fun applyStyle(textView: TextView) {
        BoldText.applyStyle(textView)
        textView.textSizeDimen = R.dimen.text_small_size2
        textView.isAllCaps = true
    }
}
