package com.quavetro.quavetro.v2

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

// endless scroll listener which requests more items once the list is scrolled close to its end
class EndlessScrollListener(private val layoutManager: LinearLayoutManager, private val callback: () -> Unit) : RecyclerView.OnScrollListener() {

    private var loading: Boolean = false
    /**
     * It starts disabled, so nothing fires until setLoadingState enables it.
     */
    private var enabled: Boolean = false

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        if (loading || !enabled) return

        val totalItemCount = layoutManager.itemCount
        if (totalItemCount > 1) {
            val lastVisibleItem = if (layoutManager.reverseLayout) layoutManager.findFirstVisibleItemPosition() else layoutManager.findLastVisibleItemPosition()
            // When reverseLayout is true, it triggers within two positions of index 0; otherwise it triggers
            // within two of totalItemCount.
            if (if (layoutManager.reverseLayout) lastVisibleItem <= 2 else (totalItemCount <= lastVisibleItem + 2)) {
                // This is set before the callback so further scrolls don't trigger again; only
                // setLoadingState clears it.
                loading = true
                callback.invoke()
            }
        }
    }

    fun setLoadingState(loading: Boolean, enabled: Boolean) {
        this.loading = loading
        this.enabled = enabled
    }
}
