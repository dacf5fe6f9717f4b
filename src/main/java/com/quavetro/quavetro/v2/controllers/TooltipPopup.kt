/*
 * Shows a tooltip, with text above a down arrow, floating over an anchor view. The content is
 * built and measured once at construction, so show() can use its size to lift the popup above the
 * anchor and, for centered gravity, shift it left by half its width.
 */
package com.quavetro.quavetro.v2.controllers

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.annotation.StringRes
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.styles.RegularStyleText
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.textView

class TooltipPopup(
    context: Context,
    private val attached: View,
    @StringRes textRes: Int,
    private val gravity: Int
) {
    private val container = context.linearLayout {
        orientation = LinearLayout.VERTICAL
        val text = textView(textRes).lparams(WRAP_CONTENT, WRAP_CONTENT) {
            this.gravity = this@TooltipPopup.gravity
            setPadding(dip(0), dip(0), dip(0), dip(0))
        }
        RegularStyleText(text)
        imageView {
            setImageResource(R.drawable.ic_down_arrow)
        }.lparams(WRAP_CONTENT, WRAP_CONTENT) {
            gravity = this@TooltipPopup.gravity
            val arrowMargin = dip(12)
            setPadding(arrowMargin, dip(16), arrowMargin, dip(8))
        }
        // An all-zero measure spec is unspecified, so the content takes its natural size and
        // measuredWidth and measuredHeight are ready for show().
        measure(0, 0)
    }
    private var popup = PopupWindow(
        container,
        WRAP_CONTENT,
        WRAP_CONTENT
    )
    private val yOffset = context.dip(64)

    private var shown = false

    fun show() {
        if (popup.isShowing.not()) {
            // Centered tooltips are shifted left by half their width
            val xOffset = if (gravity == Gravity.CENTER) -container.measuredWidth / 2 else 0
            popup.isFocusable = true
            popup.showAsDropDown(
                attached,
                xOffset,
                -yOffset - container.measuredHeight,
                0
            )
            shown = true
        }
    }
}
