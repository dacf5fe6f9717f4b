/*
 * A vertical, centred column on a light background with an icon above a text label, filled in by
 * setIconAndLabel, which returns the view so calls can chain.
 */
package com.quavetro.quavetro.v2.views

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.styles.SemiBoldNormalP1Text
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.textView

class IconLabelView(context: Context): _LinearLayout(context) {

    private var icon: ImageView
    private val label: TextView

    init {
        backgroundColorResource = R.color.whitef3
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        // Being clickable and focusable in touch mode, the view takes touches itself instead of
        // passing them to views behind it.
        isFocusableInTouchMode = true
        isClickable = true
        icon = imageView()
    
        label = textView {
            SemiBoldNormalP1Text(this)
            gravity = Gravity.CENTER
        }.lparams {
            // The 80 dp side margins narrow the label so its text wraps within them; 16 dp sits
            // above it and 32 dp below.
            setMargins(dip(80), dip(16), dip(80), dip(32))
        }
    }
    
    fun setIconAndLabel(@DrawableRes iconRes: Int, @StringRes labelRes: Int): IconLabelView {
        icon.setImageResource(iconRes)
        label.setText(labelRes)
        return this
    }


}
