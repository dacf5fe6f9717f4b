/*
 * Tells DiffUtil how rows map between an old and a new list plus optional footer, where the footer
 * is first when headerFirst is set and last otherwise. Sizes count the footer as a row, a footer
 * only matches a footer, and other rows match when their items are equal after removing the
 * one-row shift a leading footer adds.
 */
package com.quavetro.quavetro.v2.adapters.listadapter

import androidx.recyclerview.widget.DiffUtil

class PairDiffCallback<Type>(
    oldPair: Pair<List<Type>, Boolean>,
    newPair: Pair<List<Type>, Boolean>,
    private val headerFirst: Boolean
) : DiffUtil.Callback() {
    private val oldItems = oldPair.first
    private val newItems = newPair.first
    private val oldHasFooter = oldPair.second
    private val newHasFooter = newPair.second

    private val oldSize = oldItems.size + if (oldHasFooter) 1 else 0
    private val newSize = newItems.size + if (newHasFooter) 1 else 0

    // Position of the footer row: first when headerFirst is set, otherwise last
    private val oldFooterIndex = if (headerFirst) 0 else oldSize - 1
    private val newFooterIndex = if (!headerFirst) newSize - 1 else 0

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // When the old state is only the footer, no pair matches, so that row is removed and
        // reinserted.
        if (oldHasFooter && oldSize == 1) {
            return false
        }
        return if (oldHasFooter && oldItemPosition == oldFooterIndex) {
            newHasFooter && newItemPosition == newFooterIndex
        } else {
            if (newHasFooter && newItemPosition == newFooterIndex) {
                oldHasFooter && oldItemPosition == oldFooterIndex
            } else {
                oldItems[oldItemPosition - if (headerFirst && oldHasFooter) 1 else 0] ==
                newItems[newItemPosition - if (headerFirst && newHasFooter) 1 else 0]
            }
        }
    }

    override fun getOldListSize() = oldSize

    /**
     * Matched rows count as unchanged, so DiffUtil sends no change events for them.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = true

    override fun getNewListSize() = newSize
}
