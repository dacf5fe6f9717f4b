/*
 * Attaches an EndlessScrollListener to a RecyclerView and holds it only weakly, so state updates
 * reach it while the RecyclerView keeps it and are dropped afterwards.
 */
package com.quavetro.quavetro.v2

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

class ScrollListenerHolder {

    private var listenerRef: WeakReference<EndlessScrollListener>? = null

    fun attachScrollListener(rv: RecyclerView, callback: () -> Unit) {
        // The cast throws unless a LinearLayoutManager is already set.
        val layoutManager = rv.layoutManager as LinearLayoutManager
        val listener = EndlessScrollListener(layoutManager, callback)
        listenerRef = WeakReference(listener)
        rv.addOnScrollListener(listener)
    }

    /**
     * The listener starts disabled and fires no callback until it is enabled here.
     */
    fun updateListenerState(loading: Boolean, enabled: Boolean) {
        listenerRef?.get()?.setLoadingState(loading, enabled)
    }

}
