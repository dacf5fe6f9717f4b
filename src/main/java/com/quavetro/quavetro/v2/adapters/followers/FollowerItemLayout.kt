/*
 * Builds the view tree for one row of the followers list. For an ordinary row it creates a
 * fixed-height ConstraintLayout holding an AuthorHeaderView and a FollowController, and keeps both
 * in the lateinit fields so the holder can bind them later. Both children are placed inside the
 * layout first, and only then does applyConstraintSet link them by root id. A footer row takes the
 * shared loading layout instead.
 */
package com.quavetro.quavetro.v2.adapters.followers

import android.content.Context
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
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

    /**
     * The ViewFactory entry point; it hands straight to createView, so both names give the same
     * tree.
     */
    override fun build(context: Context): ViewGroup = createView(context)

    lateinit var avatar: AuthorHeaderView
    lateinit var followButton: FollowController

    override fun createView(context: Context): ViewGroup {
        // view type of the loading row
        if (viewType == ListAdapter2.FOOTER_VIEW_TYPE) {
            return createLoadingLayout(context)
        } else {
            return context.constraintLayout {
                // Each ordinary row spans the full width and is 64dp tall; the centreVertically
                // constraints below depend on this fixed height.
                layoutParams = ViewGroup.LayoutParams(matchParent, dip(64))

                // The header view's root is attached to this ConstraintLayout here, so avatar.root
                // exists before the constraint set refers to its id.
                avatar = AuthorHeaderView().apply {
                    // A MATCH_CONSTRAINT height lets the constraints decide the header's height.
                    createView(this@constraintLayout).layoutParams = ConstraintLayout.LayoutParams(wrapContent, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT)

                    RegularSemiBigShadowText(authorName)
                    // The colour is set after the style call, so black is the colour that stays
                    // even if the style also sets one.
                    authorName.textColorResource = R.color.black
                }

                // createView attaches the follow button's root to the row. The avatar's end
                // constraint reads followButton.root.id, so the button must exist before that.
                followButton = FollowController().apply {
                    createView(this@constraintLayout)
                }

                // target id 0 is the parent layout
                applyConstraintSet {
                    // The avatar starts 16dp from the parent's start and ends 16dp before the
                    // follow button. This links the two views into a horizontal chain with the
                    // button's constraint back to the avatar.
                    avatar.root {
                        this@applyConstraintSet.centerVertically(avatar.root.id, PARENT_ID)
                        connect(
                                Side.START to Side.START of PARENT_ID margin dip(16),
                                Side.END to Side.START of followButton.root.id margin dip(16)
                        )

                        // With a bias of 0, a header narrower than its constrained space stays
                        // against the start edge.
                        horizontalBias = 0.0f
                        // Spread-inside pins the chain's outer views to the parent's edges and
                        // spreads any free space between them.
                        horizontalChainStyle = ConstraintSet.CHAIN_SPREAD_INSIDE
                    }

                    followButton.root {
                        this@applyConstraintSet.centerVertically(followButton.root.id, PARENT_ID)
                        connect(
                                Side.START to Side.END of avatar.root.id,
                                Side.END to Side.END of PARENT_ID margin dip(16)
                        )

                        // With a bias of 1, the button stays against the end edge, 16dp inside the
                        // parent.
                        horizontalBias = 1.0f
                    }
                }
            }
        }
    }
}
