/*
 * Wraps a Kotlin lambda as a Runnable for View.postDelayed.
 */
package com.quavetro.quavetro.v2.controllers

class RunnableAction(private val action: () -> Unit) : Runnable {
    override fun run() {
        action.invoke()
    }
}
