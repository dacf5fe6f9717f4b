/*
 * Builds a full-size white placeholder page with a centered teaser image above a bold, centered
 * label, raised by elevation so it draws as a card inside the frame.
 */
package com.quavetro.quavetro.v2.controllers

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.styles.boldNormalText
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class ComingSoonPage : ViewFactory<FrameLayout> {

    override fun createView(root: ViewGroup): FrameLayout {
        return root.frameLayout {

            linearLayout {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                imageView {
                    setImageResource(R.drawable.ic_minigames_teaser)
                }

                textView {
                    boldNormalText()
                    gravity = Gravity.CENTER
                    setText(R.string.comming_soon)
                }.lparams(width = wrapContent, height = wrapContent) {
                    setMargins(dip(100), dip(16), dip(100), dip(16))
                }
            }.apply {
                backgroundResource = R.color.white
                elevation = 8f
                gravity = Gravity.CENTER
                // Set after creation rather than through lparams, so the inner layout fills its
                // parent frame on both axes.
                layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
            }

        }
    }

}
