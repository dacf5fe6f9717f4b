/*
 * Builds one feed row in code as a ConstraintLayout that is 0.50666666 times the screen width in
 * height. It creates the message image layer, stats layout, author header, earned-ducks badge and
 * a stack of three notification rows. It exposes them through fields that FeedItemHolder binds.
 * The lateinit fields are set only inside createView, so reading them earlier throws
 * UninitializedPropertyAccessException. The notification controllers exist from construction, but
 * they get their views only when inflate runs. A single constraint set applied at the end places
 * the header, badge and notification stack.
 */
package com.quavetro.quavetro.v2.adapters.feed

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID

import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.layouts.ViewFactory
import com.quavetro.quavetro.v2.controllers.AuthorHeaderView
import com.quavetro.quavetro.v2.controllers.MessageImageController
import com.quavetro.quavetro.v2.controllers.MessageItemViewHolder
import com.quavetro.quavetro.v2.controllers.NotificationController
import com.quavetro.quavetro.v2.extensions.IconSpec
import com.quavetro.quavetro.v2.extensions.withIcon
import com.quavetro.quavetro.v2.styles.BoldNormalP1Text

import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.constraint.layout.matchConstraint
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class FeedItemUi : ViewFactory<ConstraintLayout> {

    lateinit var avatar: AuthorHeaderView
    lateinit var messageLayer: MessageImageController
    lateinit var messageStats: MessageItemViewHolder
    lateinit var earnedDucks: TextView

    val notificationsTop = NotificationController()
    val notificationsMiddle = NotificationController()
    val notificationsBottom = NotificationController()

    @SuppressLint("SetTextI18n")
    override fun Context.createView(): ConstraintLayout {
        return constraintLayout {
            // For example, a screen 1080 px wide gives 1080 × 0.50666666 ≈ 547.2, which toInt
            // truncates to a row height of 547 px.
            val height = this@createView.resources.displayMetrics.widthPixels * 0.50666666f
            layoutParams = ViewGroup.LayoutParams(matchParent, height.toInt())
            messageLayer = MessageImageController(true).apply { buildLayout(this@constraintLayout) }

            messageStats = MessageItemViewHolder().apply { this@constraintLayout.createLayout() }
            avatar = AuthorHeaderView().apply {
                // The width matches constraints: the header spans from its 8dp start margin to its
                // 64dp end margin.
                createView(this@constraintLayout).layoutParams = ConstraintLayout.LayoutParams(matchConstraint, wrapContent)
            }
            earnedDucks = textView {
                BoldNormalP1Text(this)
                // A generated id lets applyConstraintSet refer to the badge below.
                id = View.generateViewId()
                gravity = Gravity.CENTER
                textColorResource = R.color.white
                includeFontPadding = false
                // The text casts a 4 px blur shadow offset 1 px down, in black at alpha 128 of
                // 255, so it is half transparent.
                setShadowLayer(4f, 0f, 1f, Color.argb(128, 0, 0, 0))
                // This is only the initial text; bindPrice overwrites it with unlocksCount × price
                // whenever the badge is shown.
                text = "+100"
            }.withIcon(IconSpec(R.drawable.ducks, 24, 24))
            val notificationsLayout = verticalLayout {
                id = View.generateViewId()
                orientation = LinearLayout.VERTICAL
                notificationsTop.inflate(this@verticalLayout).apply {
                    // Elevation rises 16, 18, 20 from top to bottom, so the bottom row, which
                    // bindNotifications fills with the list's last notification, sits highest.
                    elevation = 16f
                    // Each row is 32dp tall, so the wrap-content stack is 96dp high.
                    layoutParams = LinearLayout.LayoutParams(matchParent, this@verticalLayout.dip(32))
                }
                notificationsMiddle.inflate(this@verticalLayout).apply {
                    elevation = 18f
                    layoutParams = LinearLayout.LayoutParams(matchParent, this@verticalLayout.dip(32))
                }
                notificationsBottom.inflate(this@verticalLayout).apply {
                    elevation = 20f
                    layoutParams = LinearLayout.LayoutParams(matchParent, this@verticalLayout.dip(32))
                }
            }
            // A width matching constraints lets the stack fill the space between its 8dp start and
            // end margins.
            notificationsLayout.layoutParams = ConstraintLayout.LayoutParams(matchConstraint, wrapContent)
            // This runs after every child exists, because the set refers to their ids.
            applyConstraintSet {
                // The stack is pinned to both the top and the bottom of the parent and keeps its
                // wrap-content height, so the default bias centres the 96dp stack vertically.
                notificationsLayout {
                    connect(
                        Side.START to Side.START of PARENT_ID margin dip(8),
                        Side.END to Side.END of PARENT_ID margin dip(8),
                        Side.TOP to Side.TOP of PARENT_ID,
                        Side.BOTTOM to Side.BOTTOM of PARENT_ID
                    )
                }
                // The header's end is held 64dp from the row's end, and the badge is anchored in
                // that top-end corner.
                avatar.root.invoke {
                    connect(
                        Side.START to Side.START of PARENT_ID margin dip(8),
                        Side.END to Side.END of PARENT_ID margin dip(64),
                        Side.TOP to Side.TOP of PARENT_ID margin dip(8)
                    )
                }
                // With only top and end connections, the badge keeps its wrap-content size, 12dp
                // below the top and 4dp from the end.
                earnedDucks {
                    connect(
                            Side.TOP to Side.TOP of PARENT_ID margin dip(12),
                            Side.END to Side.END of PARENT_ID margin dip(4)
                    )
                }
            }
        }
    }

}
