package com.quavetro.quavetro.v2.ui

import android.content.Context
import android.view.View

/**
 * Builds a view tree in code. Implementers override the one form they build with; the others
 * lead to it, so a caller may use any of them.
 */
interface ViewFactory<T : View> {
    fun createView(context: Context): T = build(context)
    fun build(context: Context): T = buildLayout(context)
    fun buildLayout(context: Context): T = createView(context)
}
