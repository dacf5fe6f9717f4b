/*
 * Shows a list of WalletEventItem rows in a RecyclerView through ListAdapter2. onCreateViewHolder
 * always returns an EventViewHolder whose view WalletLayout builds from the view type.
 */
package com.quavetro.quavetro.v2.adapters.wallet

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quavetro.quavetro.v2.adapters.listadapter.ListAdapter2
import com.quavetro.quavetro.v2.data.model.wallet.WalletEventItem

class WalletAdapter : ListAdapter2<WalletEventItem, RecyclerView.ViewHolder>() {

    override fun getItemViewType(position: Int): Int = getViewTypeFor(position) {
        0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createEventViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder returns an EventViewHolder for every view
        // type, footer included.
        bindViewHolder(holder as EventViewHolder, position)
    }

    fun bindViewHolder(holder: EventViewHolder, position: Int) {
        // Footer rows return before the item lookup.
        if (isFooterPosition(position)) return
        holder.bind(items[holder.adapterPosition])
    }

    fun createEventViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
        // The view type goes into WalletLayout. FOOTER_VIEW_TYPE gets the loading layout, and any
        // other value gets the row layout.
        val layout = WalletLayout(viewType)
        return EventViewHolder(layout, layout.createView(parent.context))
    }
}
