/*
 * Binds a profile to the author header of a regular recipient row; footer rows have no header to
 * bind.
 */
package com.quavetro.quavetro.v2.adapters.recipients

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.quavetro.quavetro.v2.data.model.Profile

class RecipientViewHolder(private val layout: RecipientRowFactory, root: View): RecyclerView.ViewHolder(root) {
    fun bind(item: Profile) {
        layout.avatar.bind(item)
    }
}
