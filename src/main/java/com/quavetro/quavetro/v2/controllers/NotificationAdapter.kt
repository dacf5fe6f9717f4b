/*
 * Shows NotificationFull items in a RecyclerView, one fixed-height row each. createHolder builds
 * every row from a NotificationItemLayout with its dot hidden, a rectangle background and a 44dp
 * height. init turns the footer off, and bindNotification takes its item index from the holder's
 * own position. onBindViewHolder casts each holder to NotificationViewHolder, and the cast holds
 * because createHolder is the only holder factory here.
 */
package com.quavetro.quavetro.v2.controllers

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.adapters.listadapter.ListAdapter2
import com.quavetro.quavetro.v2.data.model.NotificationFull
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent

class NotificationAdapter : ListAdapter2<NotificationFull, RecyclerView.ViewHolder>() {

    init {
        hasFooter = false
    }

    /**
     * Whatever viewType results here reaches createHolder and is passed to NotificationItemLayout.
     */
    override fun getItemViewType(position: Int) = getViewTypeFor(position) { 0 }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindNotification(holder as NotificationViewHolder, position)
    }

    fun bindNotification(holder: NotificationViewHolder, position: Int) {
        // The index comes from holder.adapterPosition, and the position argument is not read.
        val adapterPosition = holder.adapterPosition
        if (!isFooterPosition(adapterPosition)) {
            // One slot is skipped only when both a header and a footer exist. With hasFooter false
            // from init, index equals adapterPosition.
            val index = adapterPosition - (if (headerFirst && hasFooter) 1 else 0)
            // With a header but no footer the offset is 0, so adapter position 2 reads items[2].
            holder.bind(items[index])
        }
    }

    fun createHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        val itemLayout = NotificationItemLayout(viewType)
        val view = itemLayout.createView(parent.context)
        view.apply {
            itemLayout.dot.visibility = View.GONE
            backgroundResource = R.drawable.bg_notification_rect
            // The fixed 44dp height replaces whatever layout params createView produced.
            layoutParams = ViewGroup.LayoutParams(matchParent, dip(44))
        }

        return NotificationViewHolder(itemLayout, view)
    }

    fun getNotification(position: Int) : NotificationFull {
        // Indexes items directly with no header offset, matching bindNotification while hasFooter
        // stays false.
        return items[position]
    }
}
