/*
 * Builds one wallet row view in code with Anko. For an ordinary row this is a 40dp
 * ConstraintLayout holding a description, a type label under it, and a duck amount with a coin
 * icon at the end. For the footer view type it is the shared loading layout instead. Building the
 * row assigns the three TextView fields, which EventViewHolder later fills, so createView must run
 * before any field is read.
 */
package com.quavetro.quavetro.v2.adapters.wallet

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.adapters.listadapter.ListAdapter2
import com.quavetro.quavetro.v2.adapters.listadapter.createLoadingLayout
import com.quavetro.quavetro.v2.extensions.IconSpec
import com.quavetro.quavetro.v2.extensions.withIconSpec
import com.quavetro.quavetro.v2.styles.BoldSmallCenteredText
import com.quavetro.quavetro.v2.styles.RegularNormalText
import com.quavetro.quavetro.v2.ui.ViewFactory
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.END
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.START
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView

class WalletLayout(private val viewType: Int) : ViewFactory<ViewGroup> {
    /**
     * Set only by buildLayout for non-footer view types. WalletAdapter creates one WalletLayout
     * per holder, so each holder's fields point at its own views.
     */
    lateinit var description: TextView
    lateinit var type: TextView
    lateinit var ducks: TextView

    override fun buildLayout(context: Context): ViewGroup {
        // FOOTER_VIEW_TYPE selects the loading layout; description, type and ducks then stay
        // unassigned, and reading them throws UninitializedPropertyAccessException.
        return if (viewType == ListAdapter2.FOOTER_VIEW_TYPE) {
            createLoadingLayout(context)
        } else {
            context.constraintLayout {
                // The row height is fixed at 40dp, and dip converts it to pixels for the device
                // density.
                layoutParams = ViewGroup.LayoutParams(matchParent, dip(40))

                description = textView {
                    // Each TextView gets a generated id because the constraint set below connects
                    // views by id.
                    id = View.generateViewId()
                }.also(RegularNormalText)
                type = textView {
                    id = View.generateViewId()
                }.also(BoldSmallCenteredText)
                ducks = textView {
                    id = View.generateViewId()
                }.withIconSpec(IconSpec(R.drawable.ic_duck_coin_black, 18, 18))

                // description above type on the left, ducks centered vertically at the end
                applyConstraintSet {
                    // Description is pinned to the parent's start and top with an 8dp top margin.
                    // Its end is tied 16dp short of the start of ducks, so it does not overlap the
                    // amount.
                    description {
                        connect(
                            START to START of PARENT_ID,
                            TOP to TOP of PARENT_ID margin dip(8),
                            END to START of ducks margin dip(16)
                        )
                        verticalBias = 0f
                    }
                    type {
                        // Type lines up with description's start, sits directly below it, and
                        // keeps the same 16dp gap before ducks.
                        connect(
                            START to START of description,
                            TOP to BOTTOM of description,
                            END to START of ducks margin dip(16)
                        )
                        verticalBias = 0f
                    }
                    ducks {
                        // Ducks is centered between the parent's top and bottom and pinned to its
                        // end, so its vertical place depends on the row height, not on the text
                        // stacked beside it.
                        centerVertically(ducks.id, PARENT_ID)
                        connect(END to END of PARENT_ID)
                    }
                }
            }
        }
    }

    /**
     * createView only delegates to buildLayout, so each call builds a new view tree and, for
     * non-footer types, reassigns the three fields.
     */
    override fun createView(context: Context): ViewGroup {
        return buildLayout(context)
    }
}
