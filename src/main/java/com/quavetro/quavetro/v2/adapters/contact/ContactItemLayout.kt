/*
 * Builds a 52dp contact row in a ConstraintLayout: an AuthorHeaderView on the left and a 32dp
 * toggle on the right whose icon follows its checked state. avatar and selected are lateinit, so
 * they exist only after createLayout has run; the holders receive the factory after this call in
 * ContactAdapter. The toggle is disabled and not clickable, so it only shows the state the holder
 * sets.
 */
package com.quavetro.quavetro.v2.adapters.contact

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ToggleButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.controllers.AuthorHeaderView
import com.quavetro.quavetro.v2.styles.RegularSemiBigShadowText
import com.quavetro.quavetro.v2.styles.applyStyle
import com.quavetro.quavetro.v2.views.ViewFactory
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.END
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.START
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.constraint.layout.matchConstraint
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.toggleButton

class ContactItemLayout : ViewFactory<ConstraintLayout> {
    lateinit var avatar : AuthorHeaderView
    lateinit var selected: ToggleButton

    override fun Context.createLayout(): ConstraintLayout {
        return constraintLayout {
            layoutParams = ViewGroup.MarginLayoutParams(
                matchParent, dip(52)
            ).apply { setMargins(dip(12), dip(6), dip(10), dip(12)) }
            padding = dip(6)

            avatar = AuthorHeaderView().apply {
                // Width and height match constraints, so the avatar's width comes from the space
                // between the parent start and the toggle.
                createView(this@constraintLayout).lparams(width = matchConstraint, height = matchConstraint)
                authorName.applyStyle(RegularSemiBigShadowText)
                authorName.textColorResource = R.color.black
            }

            selected = toggleButton {
                // The constraint set below refers to the toggle by id, so it needs a unique one.
                id = View.generateViewId()
                // All three texts are empty, so the toggle shows only its icon and never an on/off
                // label.
                text = ""
                textOn = ""
                textOff = ""

                // StateListDrawable uses the first state that matches, and an empty state set
                // matches everything, so the checked entry must come before the fallback.
                backgroundDrawable = StateListDrawable().apply {
                    addState(intArrayOf(android.R.attr.state_checked), resources.getDrawable(R.drawable.ic_menu_4_a_on, null))
                    addState(intArrayOf(), resources.getDrawable(R.drawable.ic_menu_4_a_off, null))
                }
                // Removing the button drawable leaves the state-list background as the only
                // visual.
                buttonDrawable = null
                isEnabled = false
                // A disabled, non-clickable toggle does not take the tap, so clicks reach the
                // row's itemView listener set in ContactViewHolder.
                isClickable = false
            }.lparams(
                width = dip(32), height = dip(32)
            )

            // The avatar and the toggle point at each other, which forms a horizontal chain.
            // Spread-inside pins the chain ends to the parent start and to 20dp before the parent
            // end, with an 8dp gap between the two views. Each view is centred vertically.
            applyConstraintSet {
                avatar.root {
                    centerVertically(avatar.root.id, ConstraintSet.PARENT_ID)
                    connect(START to START of ConstraintSet.PARENT_ID)
                    // Together with the toggle's start-to-avatar-end link, this is what turns the
                    // pair into a chain.
                    connect(END to START of selected margin dip(8))
                    horizontalChainStyle = ConstraintSet.CHAIN_SPREAD_INSIDE
                }
                selected {
                    centerVertically(selected.id, ConstraintSet.PARENT_ID)
                    connect(START to END of avatar.root margin dip(8))
                    connect(END to END of ConstraintSet.PARENT_ID margin dip(20))
                }
            }
        }
    }
}
