/*
 * Builds the views of one chat row in code with Anko and exposes the text, attachment, image and
 * avatar views through fields that ChatItemHolder fills during bind. The view type chosen by
 * ChatAdapter mirrors the whole row: the avatar header gravity, the bubble background drawable,
 * the text gravity and the bubble margins all flip between the start and end sides. The bubble is
 * a vertical LinearLayout holding the text above a FrameLayout attachment.
 */
package com.quavetro.quavetro.v2.adapters.chat

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.layouts.ViewFactory
import com.quavetro.quavetro.v2.adapters.listadapter.ListAdapter2
import com.quavetro.quavetro.v2.adapters.listadapter.createLoadingLayout
import com.quavetro.quavetro.v2.controllers.AuthorHeaderView
import com.quavetro.quavetro.v2.styles.regularNormalP2Text
import com.quavetro.quavetro.v2.views.SquareImageView
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

/**
 * Builds one chat row: type 1 aligns to the start, any other type to the end, and FOOTER_VIEW_TYPE
 * builds the loading row.
 */
class ChatItemLayout(private val type: Int): ViewFactory<ViewGroup> {
    /**
     * These lateinit fields are assigned only while createView builds a message row, so reading
     * one on a loading row throws UninitializedPropertyAccessException.
     */
    lateinit var text: TextView
    lateinit var attachment: FrameLayout
    lateinit var image: ImageView
    lateinit var avatar: AuthorHeaderView

    override fun Context.createView(): ViewGroup {
        // FOOTER_VIEW_TYPE is the view type of the loading row
        if (type == ListAdapter2.FOOTER_VIEW_TYPE) return createLoadingLayout(this)
        return frameLayout {
            layoutParams = ViewGroup.LayoutParams(matchParent, wrapContent)

            avatar = AuthorHeaderView()
            avatar.createView(this).lparams(wrapContent, wrapContent) {
                setMargins(dip(8), 0, dip(8), 0)
                gravity = if (type == 1) Gravity.START else Gravity.END
            }
            linearLayout {
                orientation = LinearLayout.VERTICAL
                elevation = 16f
                setBackgroundResource(
                        if (type == 1) R.drawable.bg_chat_left else R.drawable.bg_chat_right)
                setPadding(dip(8), dip(4), dip(8), dip(4))

                text = textView().apply(regularNormalP2Text).lparams(wrapContent, wrapContent) {
                    gravity = if (type == 1) Gravity.START else Gravity.END
                }

                attachment = frameLayout {
                    progressBar {  }.lparams(dip(32), dip(32)) {
                        gravity = Gravity.CENTER
                    }
                    // The image is added after the 32dp progress bar in the same FrameLayout, so
                    // it draws on top and covers the spinner once it has content.
                    image = ankoView({ SquareImageView(it) }, theme = 0) {
                        scaleType = ImageView.ScaleType.CENTER_CROP
                        adjustViewBounds = true
                    }.lparams(wrapContent, wrapContent) {
                        gravity = Gravity.CENTER
                    }
                }.lparams(wrapContent, wrapContent) {
                    topMargin = dip(4)
                    bottomMargin = dip(8)
                }

            }.lparams(wrapContent, wrapContent) {
                // These margins are left and right, not start and end. A type 1 bubble sits 50dp
                // from the left and keeps 74dp clear on the right, and every other type mirrors
                // this, leaving the wider gap on the side the bubble does not hug.
                setMargins(
                        if (type == 1) dip(50) else dip(74),
                        dip(4),
                        if (type == 1) dip(74) else dip(50),
                        dip(4))
                gravity = if (type == 1) Gravity.START else Gravity.END
            }

        }
    }
}
