/*
 * Shows profiles as recipient rows, with the loading footer from ListAdapter2 turned off at start.
 */
package com.quavetro.quavetro.v2.adapters.recipients

import android.view.ViewGroup
import com.quavetro.quavetro.v2.adapters.listadapter.ListAdapter2
import com.quavetro.quavetro.v2.data.model.Profile

class RecipientsAdapter : ListAdapter2<Profile, RecipientViewHolder>() {

    init {
        // Until a submitList call sets it, the adapter has no footer row.
        hasFooter = false
    }

    override fun getItemViewType(position: Int): Int {
        // Every item row uses view type 0; only the footer gets the footer type.
        return getViewTypeFor(position) { 0 }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = createHolder(parent, viewType)

    private fun createHolder(parent: ViewGroup, viewType: Int): RecipientViewHolder {
        val factory = RecipientRowFactory(viewType)
        return RecipientViewHolder(factory, with(factory) { parent.context.createView() })
    }

    override fun onBindViewHolder(holder: RecipientViewHolder, position: Int) = bindHolder(holder, position)

    fun bindHolder(holder: RecipientViewHolder, position: Int) {
        // Footer rows are left unbound since their factory built no header.
        if (!isFooterPosition(position)) {
            holder.bind(items[holder.adapterPosition])
        }
    }
}
