package com.quavetro.quavetro.v2.core.action

import kotlin.reflect.KProperty

/**
 * An event a view offers: the owner fires it, a listener sets what it runs. Delegated reads return
 * the same action, so a listener set later is the one that runs.
 * @param init what runs until a listener is set
 */
class ActionProvider<Result>(init: () -> Result) {

    private val action = Action(init)

    operator fun getValue(thisRef: Any?, property: KProperty<*>): Action = action

    inner class Action(private var handler: () -> Result) {

        operator fun invoke(): Result = handler()
        fun fire() = invoke()
        fun call() = invoke()
        fun trigger() = invoke()
        fun run() = invoke()

        operator fun invoke(listener: () -> Result) { handler = listener }
        fun set(listener: () -> Result) = invoke(listener)
        fun handle(listener: () -> Result) = invoke(listener)
        fun connect(listener: () -> Result) = invoke(listener)
        fun bind(listener: () -> Result) = invoke(listener)
        fun listen(listener: () -> Result) = invoke(listener)
        fun subscribe(listener: () -> Result) = invoke(listener)
        fun onClick(listener: () -> Result) = invoke(listener)
    }
}
