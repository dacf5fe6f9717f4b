/*
 * Holds one feed row built by FeedItemUi and fills its subviews from a Message. bind sets the
 * click listener, then fills the image layer, stats, author header, price badge and three
 * notification slots in turn. The click listener reads itemClickListener only when a click
 * happens, so the adapter can assign it after construction.
 */
package com.quavetro.quavetro.v2.adapters.feed

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.quavetro.quavetro.v2.data.model.Message

class FeedItemHolder(private val ui: FeedItemUi, root: View): RecyclerView.ViewHolder(root) {

    /**
     * Called with this holder when the row is clicked; while null, clicks do nothing.
     */
    var itemClickListener: ((FeedItemHolder) -> Unit)? = null


    private fun setupClickListener() {
        itemView.setOnClickListener { itemClickListener?.invoke(this) }
    }


    private fun bindNotifications(message: Message): FeedItemUi {
        val nots = message.notifications
        val totalNots = nots?.size ?: 0
        // The slots show the last three notifications; with 5, top, middle and bottom get indices
        // 2, 3 and 4. With 1, only bottom gets index 0, and getOrNull gives null for the negative
        // indices. A null list counts as 0, so all three are bound with null.
        val top = totalNots - 3
        val middle = totalNots - 2
        val bottom = totalNots - 1
        ui.notificationsTop.bind(nots?.getOrNull(top))
        ui.notificationsMiddle.bind(nots?.getOrNull(middle))
        ui.notificationsBottom.bind(nots?.getOrNull(bottom))
        return ui
    }

    private fun bindPrice(message: Message): FeedItemUi {
        // For example, 4 unlocks at price 25 show "100". Both branches set visibility, so a
        // recycled row does not keep the last item's state.
        val hasPrice = message.owner || message.advertisment != null
        ui.earnedDucks.visibility = if (hasPrice) View.VISIBLE else View.GONE
        if (hasPrice) ui.earnedDucks.text = (message.unlocksCount * message.price).toString()
        return ui
    }

    private fun bindAuthor(message: Message): FeedItemUi {
        ui.avatar.bind(message.author)
        return ui
    }

    private fun bindStats(message: Message): FeedItemUi {
        ui.messageStats.bindMessage(message)
        return ui
    }

    private fun bindMessage(message: Message): FeedItemUi {
        ui.messageLayer.loadMainLayer(message)
        return ui
    }

    fun bind(item: Message){
        setupClickListener()
        bindMessage(item)
        bindStats(item)
        bindAuthor(item)
        bindPrice(item)
        bindNotifications(item)
    }

}
