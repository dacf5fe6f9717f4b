/*
 * Builds a section header: a 32dp vertical LinearLayout with 16dp side margins, holding the title
 * text above a 1dp divider. title is lateinit and exists only after createLayout, which
 * ContactAdapter calls before creating HeaderViewHolder.
 */
package com.quavetro.quavetro.v2.adapters.contact

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.styles.BoldSmallCapsText
import com.quavetro.quavetro.v2.styles.applyStyle
import com.quavetro.quavetro.v2.views.ViewFactory
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.view

class HeaderLayout: ViewFactory<LinearLayout> {
    lateinit var title: TextView

    @SuppressLint("ResourceAsColor")
    override fun Context.createLayout(): LinearLayout {
        return linearLayout {
            layoutParams = ViewGroup.MarginLayoutParams(
                matchParent, dip(32)
            ).apply {
                setMargins(dip(16), 0, dip(16), 0)
            }
            // Bottom gravity stacks the title and the divider at the bottom of the fixed 32dp
            // height, so the divider lines up with the header's lower edge.
            gravity = Gravity.BOTTOM
            orientation = LinearLayout.VERTICAL

            title = textView {
                applyStyle(BoldSmallCapsText)
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
            }

            // A full-width 1dp line drawn in the whiteEE color resource.
            view {
                backgroundColorResource = R.color.whiteEE
            }.lparams(width = matchParent, height = dip(1))
        }
    }
}
