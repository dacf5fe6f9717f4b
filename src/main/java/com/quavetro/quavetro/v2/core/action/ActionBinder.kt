package com.quavetro.quavetro.v2.core.action

import android.view.View
import android.widget.ToggleButton
import com.quavetro.quavetro.v2.extensions.highlight

/**
 *
 * @param ActionType enum class type
 */
open class ActionBinder< ActionType >
(private val navigator : ActionRegistry<ActionType>)
{

    private fun navigate(action: ActionType) = navigator.invoke( action )

    /**
     * Binds this button to the set ActionType. navigator.invoke expected to be set to attach Action route
     * @receiver ToggleButton to listen for clicks
     * @param action the action related to this button
     */
    fun < ViewType : ToggleButton > ViewType.bind(
        action : ActionType
    ) : ViewType
    {
        // The listener captures this action, so each button sends only its own action.
        setOnClickListener( fun ( view : View )
        {
            view highlight true
            // Uses the registry handler current at click time, not the one set at bind time.
            navigate( action )
        })
        //add the action buinding to the navigator
        navigator.addBinding( actionBind = action to this )
        return this
    }
}
