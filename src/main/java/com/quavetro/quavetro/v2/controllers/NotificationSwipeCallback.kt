/*
 * Swipe-only touch handling for a RecyclerView: rows can be swiped left or right but never
 * dragged.
 */
package com.quavetro.quavetro.v2.controllers

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class NotificationSwipeCallback(
    private val callback: (position: Int) -> Boolean
): ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        return ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Direction is dropped and the callback's Boolean result is ignored; the position is -1
        // (NO_POSITION) if the holder is already unbound.
        callback(viewHolder.adapterPosition)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return false
    }

}
