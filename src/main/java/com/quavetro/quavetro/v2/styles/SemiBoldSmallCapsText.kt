/*
 * Applies SemiBoldText's font, the text_small_size dimension (not the text_small_size2 that
 * BoldSmallCapsText uses) and all-caps; invoke delegates to applyStyle.
 */
package com.quavetro.quavetro.v2.styles

import android.widget.TextView
import com.quavetro.quavetro.R
import org.jetbrains.anko.textSizeDimen

object SemiBoldSmallCapsText : (TextView) -> Unit {

    override fun invoke(textView: TextView) {
        SemiBoldSmallCapsText.applyStyle(textView)
    }

    fun applyStyle(textView: TextView) {
        SemiBoldText.applyStyle(textView)
        textView.textSizeDimen = R.dimen.text_small_size
        textView.isAllCaps = true
    }
}
