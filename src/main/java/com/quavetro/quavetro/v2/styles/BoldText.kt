/*
 * Base bold style: loads the nunito_bold font resource for the view's context and sets it as the
 * typeface; every other Bold* style reaches it first.
 */
package com.quavetro.quavetro.v2.styles

import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.quavetro.quavetro.R

object BoldText : (TextView) -> Unit {

    override fun invoke(textView: TextView) {
        BoldText.applyStyle(textView)
    }

    fun applyStyle(textView: TextView) {
        textView.typeface = ResourcesCompat.getFont(textView.context, R.font.nunito_bold)
    }
}
