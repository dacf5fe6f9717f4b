/*
 * Fills one wallet row's three text views from a WalletEventItem, using the TextViews that
 * WalletLayout assigned while building that row. The description and duck count are copied
 * straight across. The event type picks a string resource, and some of those strings take the
 * item's amount as a format argument.
 */
package com.quavetro.quavetro.v2.adapters.wallet

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.data.model.wallet.WalletEventItem
import com.quavetro.quavetro.v2.data.types.PaymentEvent
import com.quavetro.quavetro.v2.extensions.DuckFormat

class EventViewHolder(private val layout: WalletLayout, root: View) :
    RecyclerView.ViewHolder(root) {
    /**
     * Call this only on holders whose WalletLayout was built for a non-footer view type, because
     * footer layouts leave these views unassigned.
     */
    fun bind(item: WalletEventItem) {
        layout.description.text = item.description
        layout.ducks.text = DuckFormat(item.ducks)
        // This when has no else branch and its value is used, so it must cover every PaymentEvent
        // value; a new value needs a branch here before the code compiles.
        layout.type.text = when (item.type) {
            PaymentEvent.YOU_REVEALED -> layout.type.resources.getString(R.string.you_revealed_message)
            PaymentEvent.SOMEONE_REVEALED -> layout.type.resources.getString(
                R.string.someone_revealed_message,
                item.amount
            )
            PaymentEvent.YOUR_CLAPS -> layout.type.resources.getString(
                R.string.your_claps,
                item.amount
            )
            // The plural form is chosen from amount.toInt(), while the unconverted amount is what
            // gets formatted into the text.
            PaymentEvent.SOMEONE_CLAPS -> layout.type.resources.getQuantityString(
                R.plurals.someone_claps,
                item.amount.toInt(),
                item.amount
            )
            PaymentEvent.FREE -> layout.type.resources.getString(R.string.free)
            PaymentEvent.OTHER -> layout.type.resources.getString(R.string.other)
        }
    }
}
