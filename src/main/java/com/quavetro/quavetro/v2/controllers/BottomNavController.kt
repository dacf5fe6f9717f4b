/*
 * Builds a five-column bottom navigation bar and links each tab button to a PageType through the
 * ActionBinder base, which is built on the navigator registry. Four ToggleButtons switch between
 * checked and unchecked icons through a StateListDrawable. The middle column is an empty Space
 * whose only use is as the anchor for the create-message tooltip. createBottomBar must run before
 * either show method, because it assigns root and both lateinit tooltips.
 */
package com.quavetro.quavetro.v2.controllers

import android.graphics.drawable.StateListDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ToggleButton
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.core.action.ActionBinder
import com.quavetro.quavetro.v2.core.action.ActionRegistry
import com.quavetro.quavetro.v2.data.types.PageType
import com.quavetro.quavetro.v2.extensions.constrainLayout
import com.quavetro.quavetro.v2.views.layouts.ContinueLayout
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.space
import org.jetbrains.anko.toggleButton

class BottomNavController(
    navigator: ActionRegistry<PageType>
) : ActionBinder<PageType>(navigator) {

    lateinit var root: ContinueLayout

    lateinit var exploreTooltip: TooltipPopup
    lateinit var createMessageTooltip: TooltipPopup

    /**
     * Adds the bar to the given parent and returns it. Inside the block below, root means this
     * parameter, because the property is only assigned when the block returns.
     */
    fun createBottomBar(root: ViewGroup): ContinueLayout {

        this.root = root.ankoView({ ContinueLayout(it) }, theme = 0) {
            id = View.generateViewId()
            columnCount = 5
            elevation = 16f
            backgroundResource = R.drawable.bottom_bar_background

            val explore = click(toggleButton {
                id = View.generateViewId()
                // Blank text, textOn and textOff keep ToggleButton's default label from drawing
                // over the icon.
                text = ""; textOn = ""; textOff = ""

                val states = StateListDrawable()
                // The checked state must be added before the empty state set. StateListDrawable
                // uses the first entry that matches, and an empty set matches every state, so in
                // the other order the "on" icon would never show.
                states.addState(
                    intArrayOf(android.R.attr.state_checked),
                    resources.getDrawable(R.drawable.ic_menu_1_b_on, null)
                )
                states.addState(
                    intArrayOf(),
                    resources.getDrawable(R.drawable.ic_menu_1_b_off, null)
                )
                backgroundDrawable = states
                // Removes the default toggle indicator so only the background icon is drawn.
                setButtonDrawable(null)

                // Explore is the starting tab, so only this button begins checked.
                isChecked = true

            }.lparams(dip(48), dip(48)) { constrainLayout() }, PageType.EXPLORE)

            click(toggleButton {
                id = View.generateViewId()
                text = ""; textOn = ""; textOff = ""

                val states = StateListDrawable()
                states.addState(
                    intArrayOf(android.R.attr.state_checked),
                    resources.getDrawable(R.drawable.ic_menu_2_b_on, null)
                )
                states.addState(
                    intArrayOf(),
                    resources.getDrawable(R.drawable.ic_menu_2_b_off, null)
                )
                backgroundDrawable = states
                setButtonDrawable(null)

            }.lparams(dip(48), dip(48)) { constrainLayout() }, PageType.FOLLOWING)

            // Fills the third of the five columns and serves only as the tooltip anchor.
            val createMessageSlot = space {
            }.lparams { constrainLayout() }

            click(toggleButton {
                id = View.generateViewId()
                text = ""; textOn = ""; textOff = ""

                val states = StateListDrawable()
                states.addState(
                    intArrayOf(android.R.attr.state_checked),
                    resources.getDrawable(R.drawable.ic_menu_4_a_on, null)
                )
                states.addState(
                    intArrayOf(),
                    resources.getDrawable(R.drawable.ic_menu_4_a_off, null)
                )
                backgroundDrawable = states
                setButtonDrawable(null)

            }.lparams(dip(48), dip(48)) { constrainLayout() }, PageType.PRIVATE)

            click(toggleButton {
                id = View.generateViewId()
                text = ""; textOn = ""; textOff = ""

                val states = StateListDrawable()
                states.addState(
                    intArrayOf(android.R.attr.state_checked),
                    resources.getDrawable(R.drawable.ic_menu_5_c_on, null)
                )
                states.addState(
                    intArrayOf(),
                    resources.getDrawable(R.drawable.ic_menu_5_c_off, null)
                )
                backgroundDrawable = states
                setButtonDrawable(null)

            }.lparams(dip(48), dip(48)) { constrainLayout() }, PageType.PLAY)

            // The explore tip is anchored to the first button with START gravity, and the
            // create-message tip is centred on the empty middle slot.
            exploreTooltip = TooltipPopup(
                root.context,
                explore,
                R.string.explore_feed_tip,
                Gravity.START
            )
            createMessageTooltip = TooltipPopup(
                root.context,
                createMessageSlot,
                R.string.create_message_feed_tip,
                Gravity.CENTER
            )
        }

        return this.root
    }

    /**
     * Returns whatever bind returns for the button. For explore, that return value is kept and
     * later used as the tooltip anchor.
     */
    private fun click(button: ToggleButton, page: PageType) = button.bind(page)

    /**
     * Calling either method before createBottomBar throws, because the tooltip fields are
     * lateinit.
     */
    fun showExploreTooltip() = exploreTooltip.show()
    fun showCreateMessageTooltip() = createMessageTooltip.show()
}
