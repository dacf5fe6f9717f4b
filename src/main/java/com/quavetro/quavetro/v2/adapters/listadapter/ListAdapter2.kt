/*
 * Backs a RecyclerView adapter with a list of items and an optional loading footer row, which sits
 * after the items or, when headerFirst is set, before them. submitList passes the new list and
 * footer flag to a SimpleSingleUpdater, whose block diffs them against the current state with
 * PairDiffCallback, then swaps items and hasFooter and dispatches the changes on the main thread.
 */
package com.quavetro.quavetro.v2.adapters.listadapter

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.quavetro.quavetro.v2.core.simple.SimpleSingleUpdater
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

abstract class ListAdapter2<Item, Holder: RecyclerView.ViewHolder> : RecyclerView.Adapter<Holder>() {
    protected var items = emptyList<Item>()
    protected var hasFooter = true

    protected var headerFirst: Boolean = false

    // Diffs the current state against the submitted one, then applies it on the main thread
    private val updates = SimpleSingleUpdater<Pair<List<Item>, Boolean>> { (newItems, newHasFooter) ->

        val callback = PairDiffCallback(
            Pair(items, hasFooter),
            Pair(newItems, newHasFooter),
            headerFirst
        )
        // Move detection is off, so reordered items come out as removals and insertions.
        val diff = DiffUtil.calculateDiff(callback, false)

        // The join holds the block until the fields are swapped and the diff is dispatched.
        GlobalScope.launch(Dispatchers.Main) {
            items = newItems
            hasFooter = newHasFooter
            diff.dispatchUpdatesTo(this@ListAdapter2)
        }.join()
    }

    fun isFooterPosition(position: Int): Boolean {
        // With three items and a footer, the footer is position 3, or position 0 when headerFirst
        // is set and items then start at 1.
        return hasFooter && position == (if (headerFirst) 0 else items.size)
    }

    fun getViewTypeFor(position: Int, viewType: (Int) -> Int) =
        if (isFooterPosition(position))
            FOOTER_VIEW_TYPE
        else
            viewType(position - if (headerFirst && hasFooter) 1 else 0)

    fun submitList(list: List<Item>, hasFooter: Boolean) = updates.offer(Pair(list, hasFooter))

    fun setItems(items: List<Item>, hasFooter: Boolean) = submitList(items, hasFooter)

    override fun getItemCount() = items.size + if (hasFooter) 1 else 0

    companion object {
        const val FOOTER_VIEW_TYPE = -100000
    }
}
