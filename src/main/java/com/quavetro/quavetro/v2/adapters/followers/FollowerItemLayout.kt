package com.quavetro.quavetro.v2.adapters.followers

import android.content.Context
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.adapters.listadapter.ListAdapter2
import com.quavetro.quavetro.v2.adapters.listadapter.createLoadingLayout
import com.quavetro.quavetro.v2.controllers.AuthorHeaderView
import com.quavetro.quavetro.v2.controllers.FollowController
import com.quavetro.quavetro.v2.styles.RegularSemiBigShadowText
import com.quavetro.quavetro.v2.ui.ViewFactory
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.wrapContent

/**
 * A viewType of FOOTER_VIEW_TYPE builds the loading row and leaves avatar and followButton
 * uninitialized, so binding such a row would throw.
 */
class FollowerItemLayout(private val viewType: Int) : ViewFactory<ViewGroup> {

    override fun build(context: Context): ViewGroup = createView(context)

    lateinit var avatar: AuthorHeaderView
    lateinit var followButton: FollowController

    override fun createView(ctx: Context): ViewGroup {
        // view type of the loading row
        if (viewType == ListAdapter2.FOOTER_VIEW_TYPE) {
            return createLoadingLayout(ctx)
        } else {
            return ctx.constraintLayout {
                // Every profile row has a fixed 64dp height.
                layoutParams = ViewGroup.LayoutParams(matchParent, dip(64))

                // Both views are created before applyConstraintSet because the constraints refer
                // to their ids.
                avatar = AuthorHeaderView().apply {
                    // A height of 0 lets the constraints decide the header's vertical size.
                    createView(this@constraintLayout).layoutParams = ConstraintLayout.LayoutParams(wrapContent, 0)

                    RegularSemiBigShadowText(authorName)
                    authorName.textColorResource = R.color.black
                }

                followButton = FollowController().apply {
                    createView(this@constraintLayout)
                }

                // target id 0 is the parent layout
                applyConstraintSet {
                    // The avatar spans from 16dp after the parent start to 16dp before the follow
                    // button, so it takes the width the button leaves.
                    avatar.root {
                        this@applyConstraintSet.centerVertically(avatar.root.id, 0)
                        connect(
                                Side.START to Side.START of 0 margin dip(16),
                                Side.END to Side.START of followButton.root.id margin dip(16)
                        )

                        horizontalBias = 0.0f
                        horizontalChainStyle = 1
                    }

                    // The button sits 16dp from the parent end, and its start is tied back to the
                    // avatar's end.
                    followButton.root {
                        this@applyConstraintSet.centerVertically(followButton.root.id, 0)
                        connect(
                                Side.START to Side.END of avatar.root.id,
                                Side.END to Side.END of 0 margin dip(16)
                        )

                        horizontalBias = 1.0f
                    }
                }
            }
        }
    }
}
