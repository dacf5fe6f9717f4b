/*
 * Turns a list of Message items into feed rows, with a loading row for the footer view type.
 * onCreateViewHolder passes to createItemHolder, which builds each row from a FeedItemUi and sends
 * item clicks back to bindItemClicked. onBindViewHolder binds only non-footer positions. A click
 * turns the clicked message into JSON with the injected Moshi and starts MainActivity with it.
 */
package com.quavetro.quavetro.v2.adapters.feed

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.quavetro.quavetro.v2.activities.MainActivity
import com.quavetro.quavetro.v2.adapters.listadapter.ListAdapter2
import com.quavetro.quavetro.v2.adapters.listadapter.createLoadingLayout
import com.quavetro.quavetro.v2.data.model.Message
import com.squareup.moshi.Moshi

import org.jetbrains.anko.intentFor
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class FeedAdapter : ListAdapter2<Message, RecyclerView.ViewHolder>(), KoinComponent {

    val moshi by inject<Moshi>()

    override fun getItemViewType(position: Int): Int {
        // Item rows report view type 0; createItemHolder treats FOOTER_VIEW_TYPE as the loading row.
        return getViewTypeFor(position) {
            return@getViewTypeFor 0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds for both view types, because createItemHolder returns a FeedItemHolder
        // even for the footer.
        bindItem(holder as FeedItemHolder, position)

    }

    fun bindItem(holder: FeedItemHolder, position: Int) {
        if (!isFooterPosition(position)) {
            holder.bind(items[holder.adapterPosition])
        }
    }

    fun createItemHolder(parent: ViewGroup, viewType: Int): FeedItemHolder {
        // FOOTER_VIEW_TYPE is the view type of the loading row
        return if (viewType == FOOTER_VIEW_TYPE) {
            val ui = FeedItemUi()
            // The footer holder's FeedItemUi never runs createView, so its lateinit views stay
            // unset; it gets no click listener, and bindItem never binds it.
            FeedItemHolder(ui, createLoadingLayout(parent.context))
        } else {
            val ui = FeedItemUi()
            val holder = FeedItemHolder(ui, with(ui) { parent.context.createView() })
            holder.itemClickListener = this::bindItemClicked
            holder
        }
    }

    private fun bindItemClicked(holder: FeedItemHolder) {
        // The message is looked up when the click happens, by the holder's current
        // adapterPosition.
        val message = items[holder.adapterPosition]
        val context = holder.itemView.context
        context.startActivity(context.intentFor<MainActivity>("MESSAGE_ITEM" to moshi.adapter(Message::class.java)?.toJson(message)).setAction("action.view.item"))
    }

}
