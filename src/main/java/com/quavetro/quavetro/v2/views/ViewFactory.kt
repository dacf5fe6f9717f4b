package com.quavetro.quavetro.v2.views

import android.content.Context
import android.view.View

/**
 * Builds a view tree in code, with the context as receiver: with(factory) { context.createLayout() }.
 */
interface ViewFactory<T : View> {
    fun Context.createLayout(): T
}
