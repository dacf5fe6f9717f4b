/*
 * Base light style: loads the nunito_light font resource for the view's context and sets it as the
 * typeface; LightBigCenteredText applies it before setting its size.
 */
package com.quavetro.quavetro.v2.styles

import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.quavetro.quavetro.R

object LightText : (TextView) -> Unit {

    override fun invoke(textView: TextView) {
        LightText.applyStyle(textView)
    }

    fun applyStyle(textView: TextView) {
        textView.typeface = ResourcesCompat.getFont(textView.context, R.font.nunito_light)
    }
}
