/*
 * Builds one notification row in code: a dot at the start, a centred single-line message and an
 * amount with a coin icon at the end, all inside an elevated frame. The views are stored in
 * lateinit fields as they are created, and NotificationViewHolder later writes into them. When the
 * layout type is the list's footer type, a loading row is built instead.
 */
package com.quavetro.quavetro.v2.controllers

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.ui.ViewFactory
import com.quavetro.quavetro.v2.adapters.listadapter.ListAdapter2
import com.quavetro.quavetro.v2.adapters.listadapter.createLoadingLayout
import com.quavetro.quavetro.v2.extensions.IconSpec
import com.quavetro.quavetro.v2.extensions.withIcon
import com.quavetro.quavetro.v2.styles.SemiBoldNormalP1Text
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textView

class NotificationItemLayout(private val type: Int) : ViewFactory<ViewGroup> {
    /**
     * These fields are filled only while createLayout builds a normal row. Each new createView
     * call overwrites them, so they always point at the most recently built row, and they stay
     * unset after a footer build.
     */
    lateinit var dot : ImageView
    lateinit var text : TextView
    lateinit var amount: TextView
    lateinit var root: ViewGroup

    fun Context.createLayout(): ViewGroup {
        // view type of the list's loading indicator row
        if (type == ListAdapter2.FOOTER_VIEW_TYPE) {
            // Returns early, so none of the lateinit fields are assigned for this type.
            return createLoadingLayout(this)
        }

        return frameLayout {
            root = this
            backgroundResource = R.drawable.bg_notification_round
            elevation = 16f

            imageView {
                imageResource = R.drawable.ic_red_dot_white
            }.lparams {
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
                marginStart = dip(16)
            }.apply {
                dot = this
            }

            textView {
                SemiBoldNormalP1Text(this)
                singleLine = true
                gravity = Gravity.CENTER
                this.ellipsize = TextUtils.TruncateAt.END
            }.lparams {
                width = matchParent
                gravity = Gravity.CENTER

                // The 32dp margins on both sides keep the centred text clear of the dot at the
                // start and the amount at the end. Text that still does not fit is cut off with an
                // ellipsis at the end.
                setMargins(dip(32), 0, dip(32), 0)
            }.apply {
                this@NotificationItemLayout.text = this
            }

            textView {

            }.lparams {
                gravity = Gravity.END or Gravity.CENTER_VERTICAL
                marginEnd = dip(16)
            }.apply {
                // amount holds the view that withIcon returns, not necessarily the bare TextView
                // created above.
                amount = withIcon(IconSpec(R.drawable.ic_duck_coin_black, 18, 18))
            }
        }
    }

    override fun createView(context: Context): ViewGroup {
        return context.createLayout()
    }

}
