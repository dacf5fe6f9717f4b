/*
 * Binds an ItemModel row: the background and the toggle show whether it is selected, the avatar
 * shows the profile, and a tap sends the position, id and name to callback.
 */
package com.quavetro.quavetro.v2.adapters.contact

import android.view.View
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.data.SectionModel
import com.quavetro.quavetro.v2.data.model.Profile
import org.jetbrains.anko.backgroundResource

class ContactViewHolder(
    private val contactLayout: ContactItemLayout,
    root: View
): BaseContactViewHolder(root) {
    override fun bind(item: SectionModel<Profile>) {
        item.run {
            // Any other SectionModel kind throws IllegalArgumentException.
            require(this is SectionModel.ItemModel)

            val profile = this.item
            contactLayout.apply {
                // A value of 0 clears the background on unselected rows, which matters because
                // holders get reused.
                itemView.backgroundResource = if (item.selected) R.drawable.bg_item_contact_list else 0

                avatar.bind(profile, false)
                selected.isChecked = item.selected
            }
            // The listener is replaced on every bind, so it always reports the profile bound last.
            itemView.setOnClickListener {
                callback?.invoke(adapterPosition, profile.id, profile.name)
            }
        }
    }
}
