/*
 * Builds the views for one recipient row, or the loading footer when given the footer view type. A
 * regular row is a 64 dp constraint layout holding an author header at the start and a 20 dp seen
 * icon at the end, kept as fields so the view holder can bind them after creation.
 */
package com.quavetro.quavetro.v2.adapters.recipients

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.adapters.listadapter.ListAdapter2
import com.quavetro.quavetro.v2.adapters.listadapter.createLoadingLayout
import com.quavetro.quavetro.v2.controllers.AuthorHeaderView
import com.quavetro.quavetro.v2.styles.RegularSemiBigShadowText
import com.quavetro.quavetro.v2.layouts.ViewFactory
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.END
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.START
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.constraint.layout.matchConstraint
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.wrapContent

class RecipientRowFactory(private val viewType: Int): ViewFactory<ViewGroup> {
    /**
     * Set only when createView builds a regular row; for the footer type it stays unset and
     * reading it throws.
     */
    lateinit var avatar: AuthorHeaderView
    lateinit var seenBy: ImageView
    override fun Context.createView(): ViewGroup {
        // The footer view type builds the loading footer.
        return if (viewType == ListAdapter2.FOOTER_VIEW_TYPE) {
            createLoadingLayout(this)
        } else {
            constraintLayout {
                layoutParams = ViewGroup.LayoutParams(matchParent, dip(64))

                avatar = AuthorHeaderView().apply {
                    // The header's height follows its constraints, and its width is set in the
                    // constraint set below.
                    createView(this@constraintLayout).lparams(wrapContent, matchConstraint)
                    RegularSemiBigShadowText(authorName)
                    authorName.textColorResource = R.color.black
                }

                seenBy = imageView {
                    // A generated id lets the constraint set refer to the icon.
                    id = View.generateViewId()
                    setImageResource(R.drawable.ic_views_black)
                }.lparams(dip(20), dip(20))

                applyConstraintSet {
                    avatar.root {
                        // The header stretches between the parent's start and the icon, each 16 dp
                        // away, but wraps its content, so a short name stays at the start with
                        // bias 0.
                        constrainWidth(avatar.root.id, matchConstraint)
                        connect(
                            START to START of PARENT_ID margin dip(16),
                            END to START of seenBy.id margin dip(16)
                        )
                        horizontalBias = 0f
                        // The two form a chain; spread inside keeps its ends, the avatar and the
                        // icon, against the parent's sides.
                        horizontalChainStyle = ConstraintSet.CHAIN_SPREAD_INSIDE
                        // Wrap the content while staying within the constraints
                        defaultWidth = ConstraintSet.MATCH_CONSTRAINT_WRAP
                    }
                    seenBy {
                        // The icon starts right after the header and ends 16 dp from the parent's
                        // end; bias 1 pushes it to that end when space is left over.
                        constrainWidth(seenBy.id, dip(20))
                        connect(
                            START to END of avatar.root.id,
                            END to END of PARENT_ID margin dip(16)
                        )
                        horizontalBias = 1f
                    }
                }
            }
        }
    }
}
