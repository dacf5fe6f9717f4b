/*
 * Base semibold style: loads the nunito_semibold font resource for the view's context and sets it
 * as the typeface; each SemiBold* style calls it before setting a size.
 */
package com.quavetro.quavetro.v2.styles

import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.quavetro.quavetro.R

object SemiBoldText : (TextView) -> Unit {

    override fun invoke(textView: TextView) {
        SemiBoldText.applyStyle(textView)
    }

    fun applyStyle(textView: TextView) {
        textView.typeface = ResourcesCompat.getFont(textView.context, R.font.nunito_semibold)
    }
}
