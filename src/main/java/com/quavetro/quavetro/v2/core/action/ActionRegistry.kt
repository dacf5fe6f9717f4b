package com.quavetro.quavetro.v2.core.action

import android.widget.ToggleButton

open class ActionRegistry< ActionType >
{
    //the action - button bindings
    private val bindings = mutableListOf<Pair<ActionType,ToggleButton>>()

    //current action handler. Initially a blank function
    private var handler   : (action : ActionType ) -> Unit = {}

    /**
     * Returns the live mutable list, so callers see later bindings and can change it.
     */
    fun getBindings() = bindings

    //invokes the handler with an ActionType
    open operator fun invoke( action: ActionType )
    {
        // Until setHandler is called, the default empty handler silently drops every action.
        handler(action)
    }

    //sets a new handler to receieve ActionType
    fun setHandler( handler: (action: ActionType) -> Unit )
    {
        this.handler = handler
    }

    /**
     * Duplicate pairs are accepted.
     */
    fun addBinding(actionBind : Pair< ActionType , ToggleButton > ) = bindings.add( actionBind )
}
