/*
 * Builds the view for one blocked-users list row, or the loading row when the item type is the
 * adapter's footer type. A regular row is a fixed-height constraint layout with an avatar header
 * on the left and an unblock control on the right. The two views are chained horizontally and
 * centered vertically. Their controllers are kept in lateinit fields so a holder can bind data
 * into them later.
 */
package com.quavetro.quavetro.v2.adapters.blocked

import android.content.Context
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.adapters.listadapter.ListAdapter2
import com.quavetro.quavetro.v2.adapters.listadapter.createLoadingLayout
import com.quavetro.quavetro.v2.controllers.AuthorHeaderView
import com.quavetro.quavetro.v2.controllers.UnblockLayout
import com.quavetro.quavetro.v2.styles.RegularSemiBigShadowText
import com.quavetro.quavetro.v2.ui.ViewFactory
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.END
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.START
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.wrapContent

class BlockedUserLayout(private val itemType: Int) : ViewFactory<ViewGroup> {

    /**
     * Assigned only when a regular row is built. On a footer layout these fields stay
     * uninitialized, and reading them throws.
     */
    lateinit var avatar: AuthorHeaderView
    lateinit var unblockButton: UnblockLayout

    override fun createView(context: Context): ViewGroup {
        return buildLayout(context);
    }

    override fun buildLayout(context: Context): ViewGroup {


        // view type of the loading row
        if (itemType == ListAdapter2.FOOTER_VIEW_TYPE) {
            // Returns before avatar and unblockButton are assigned.
            return createLoadingLayout(context)
        }
        return context.constraintLayout {
            layoutParams = ViewGroup.LayoutParams(matchParent, dip(64))

            avatar = AuthorHeaderView().also {
                // The height is MATCH_CONSTRAINT, so centerVertically against the parent stretches
                // the header to the 64dp row height.
                it.createView(this).layoutParams = ConstraintLayout.LayoutParams(wrapContent, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT)
                RegularSemiBigShadowText(it.authorName)
                it.authorName.textColorResource = R.color.black
            }

            unblockButton = UnblockLayout().apply { this.createView(this@constraintLayout) }

            // The constraints refer to both root ids, so both views must already be created above.
            applyConstraintSet {
                avatar.root {
                    this@applyConstraintSet.centerVertically(avatar.root.id, PARENT_ID)

                    // The avatar's end links to the button's start, and the button's start links
                    // back to the avatar's end. Together they form a horizontal chain.
                    connect(
                            START to START of PARENT_ID margin dip(16),
                            END to START of unblockButton.root.id margin dip(16)
                    )
                    horizontalBias = 0.0f
                    // Spread-inside pushes the chain's first and last views against their parent
                    // margins, leaving the free space between them.
                    horizontalChainStyle = ConstraintSet.CHAIN_SPREAD_INSIDE
                }

                unblockButton.root {
                    this@applyConstraintSet.centerVertically(unblockButton.root.id, PARENT_ID)

                    connect(
                            START to END of avatar.root.id,
                            END to END of PARENT_ID margin dip(16)
                    )

                    // A bias of 1 keeps the button against the right edge of the space it is
                    // given.
                    horizontalBias = 1.0f

                }
            }
        }
    }


}
