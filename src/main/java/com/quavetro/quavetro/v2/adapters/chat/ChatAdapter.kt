/*
 * Supplies chat messages to a RecyclerView through ListAdapter2, giving other users' messages a
 * start-aligned row and the owner's an end-aligned one. When a row's author header is clicked, it
 * opens that author's profile.
 */
package com.quavetro.quavetro.v2.adapters.chat

import android.view.ViewGroup
import com.quavetro.quavetro.v2.activities.ShowProfileActivity
import com.quavetro.quavetro.v2.adapters.listadapter.ListAdapter2
import com.quavetro.quavetro.v2.data.model.ChatItem
import org.jetbrains.anko.intentFor

class ChatAdapter : ListAdapter2<ChatItem, ChatItemHolder>() {
    init {
        headerFirst = true
    }

    override fun getItemViewType(position: Int): Int = getViewTypeFor(position) { index ->
        val item = items[index]
        if (!item.owner) 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatItemHolder {
        val factory = ChatItemLayout(viewType)
        val root = with(factory) { parent.context.createView() }
        val holder = ChatItemHolder(factory, root)
        holder.onItemClick = this::bindItemClicked
        return holder
    }

    override fun onBindViewHolder(holder: ChatItemHolder, position: Int) {
        val pos = holder.adapterPosition
        if (!isFooterPosition(pos)) {
            // Items shift by one slot only when headerFirst and hasFooter both hold, so adapter
            // position 3 reads items[2]. bindItemClicked repeats this offset so that a click
            // resolves to the item that was bound.
            val index = pos - (if (headerFirst && hasFooter) 1 else 0)
            holder.bind(items[index])
        }
    }

    private fun bindItemClicked(holder: ChatItemHolder) {
        val author = items[holder.adapterPosition - (if (headerFirst && hasFooter) 1 else 0)].author
        val context = holder.itemView.context
        context.startActivity(context.intentFor<ShowProfileActivity>("PROFILE_ID" to author.id))
    }
}
