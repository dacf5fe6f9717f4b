/*
 * Builds a centered, vertically stacked price button on a rounded background: an upper line with
 * the amount label and a coin drawable on its right, and a lower line with the price text, both in
 * black.
 */
package com.quavetro.quavetro.v2

import android.view.Gravity
import android.view.ViewManager
import android.widget.LinearLayout
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.extensions.IconSpec
import com.quavetro.quavetro.v2.extensions.drawableRight
import com.quavetro.quavetro.v2.styles.BoldNormalText
import com.quavetro.quavetro.v2.styles.LightBigCenteredText
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout

fun ViewManager.priceButton(amount: Int, price: String): LinearLayout = verticalLayout {
    gravity = Gravity.CENTER

    backgroundResource = R.drawable.bg_button_rounded_black_inv

    textView {
        gravity = Gravity.CENTER
        // The upper line has no bottom padding and the lower line has no top padding, so the two
        // lines sit close together; includeFontPadding set to false tightens the gap further.
        setPadding(dip(16), dip(9), dip(16), 0)
        textColorResource = R.color.black

        includeFontPadding = false

        drawableRight(IconSpec(R.drawable.ic_duck_coin_black, 19, 19))

        // setText(Int) treats amount as a string resource id, such as R.string.plus_100, not as a
        // number to display.
        setText(amount)
    }.also { LightBigCenteredText(it) }

    textView {
        gravity = Gravity.CENTER
        setPadding(dip(16), 0, dip(16), dip(11))
        textColorResource = R.color.black

        text = price
    }.also { BoldNormalText(it) }
}
