/*
 * Wraps a plain no-argument callback as a SwipeRefreshLayout refresh listener and calls it on
 * every refresh.
 */
package com.quavetro.quavetro.v2.controllers

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class ActionRefreshListener(private val callback: () -> Unit) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        callback.invoke()
    }
}
