/*
 * Applies the BoldText font, then the text_semi_big_size2 dimension; invoke delegates to
 * applyStyle so the object also serves as a styling function.
 */
package com.quavetro.quavetro.v2.styles

import android.widget.TextView
import com.quavetro.quavetro.R
import org.jetbrains.anko.textSizeDimen

object BoldSemiBigText2 :  (TextView) -> Unit {

    override fun invoke(textView: TextView) {
        BoldSemiBigText2.applyStyle(textView)
    }

    fun applyStyle(textView: TextView) {
        BoldText.applyStyle(textView)
        textView.textSizeDimen = R.dimen.text_semi_big_size2
    }
}
