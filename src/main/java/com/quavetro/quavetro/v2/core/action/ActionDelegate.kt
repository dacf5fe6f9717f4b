package com.quavetro.quavetro.v2.core.action

import kotlin.reflect.KProperty

/**
 * Invokes lambda when requested
 * @param init the initial action to invoke
 */
class ActionDelegate< Result > ( init : () -> Result )
{
    private val holder : ActionHolder = ActionHolder( action = init )
    inner class ActionHolder(private var action: () -> Result )
    {
        // Runs the action on every call and does not cache the result.
        fun evaluate() = action()
        fun setAction(init: () -> Result ) { this.action = init }
    }

    /**
     * Every delegated read returns the same holder, so setAction changes later evaluate results.
     */
    operator fun getValue(thisRef : Any , property : KProperty<*>) : ActionHolder { return holder }
}
