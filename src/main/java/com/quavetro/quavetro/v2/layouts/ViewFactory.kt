package com.quavetro.quavetro.v2.layouts

import android.content.Context
import android.view.View

/**
 * Builds a view tree in code, with the context as receiver: with(factory) { context.createView() }.
 */
interface ViewFactory<T : View> {
    fun Context.createView(): T
}
