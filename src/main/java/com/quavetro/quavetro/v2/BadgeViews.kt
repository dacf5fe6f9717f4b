/*
 * Builds a white, raised badge with a centred label and, at the end edge, an amount with a coin
 * icon. The badge starts GONE, so the caller must make it visible. It gets a freshly generated id
 * so it can be referenced once it is added.
 */
package com.quavetro.quavetro.v2

import android.view.Gravity
import android.view.View
import android.view.ViewManager
import android.widget.FrameLayout
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.extensions.IconSpec
import com.quavetro.quavetro.v2.extensions.withIcon
import com.quavetro.quavetro.v2.styles.SemiBoldNormalP1Text
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

fun ViewManager.coinBadge(textRes: Int, ducksAmount: String): FrameLayout {
    return frameLayout {
        id = View.generateViewId()
        backgroundColorResource = R.color.white
        elevation = 16f
        visibility = View.GONE
        setPadding(dip(16), dip(8), dip(16), dip(8))
        textView(textRes).lparams(width = wrapContent, height = wrapContent) {
            gravity = Gravity.CENTER
            // The 48dp side margins keep the centred label clear of the amount pinned to the end
            // edge, since FrameLayout children can overlap.
            setMargins(dip(48), 0, dip(48), 0)
        }.apply(SemiBoldNormalP1Text)

        textView {
            text = ducksAmount
            SemiBoldNormalP1Text(this)
        }.lparams(width = wrapContent, height = wrapContent) {
            gravity = Gravity.END or Gravity.CENTER_VERTICAL
        }.withIcon(IconSpec(R.drawable.ic_duck_coin_black, 18, 18))

    }
}
