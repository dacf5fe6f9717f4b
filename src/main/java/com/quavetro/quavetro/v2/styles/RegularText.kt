/*
 * Base regular style: loads the nunito_regular font resource for the view's context and sets it as
 * the typeface; every Regular* style reaches it first.
 */
package com.quavetro.quavetro.v2.styles

import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.quavetro.quavetro.R

object RegularText : (TextView) -> Unit {

    override fun invoke(textView: TextView) {
        RegularText.applyStyle(textView)
    }

    fun applyStyle(textView: TextView) {
        textView.typeface =
                ResourcesCompat.getFont(textView.context, R.font.nunito_regular)
    }
}
