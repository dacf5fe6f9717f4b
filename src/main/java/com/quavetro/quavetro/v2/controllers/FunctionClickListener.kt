/*
 * Adapts a plain function into a View.OnClickListener that forwards the clicked view.
 */
package com.quavetro.quavetro.v2.controllers

import android.view.View

class FunctionClickListener(private val action: (View?) -> Unit) : View.OnClickListener {
    override fun onClick(view: View?) {
        action(view)
    }
}
