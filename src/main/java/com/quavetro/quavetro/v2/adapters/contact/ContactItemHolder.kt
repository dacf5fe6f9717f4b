package com.quavetro.quavetro.v2.adapters.contact

import android.view.View

import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.data.SectionModel
import com.quavetro.quavetro.v2.data.model.Profile

import org.jetbrains.anko.backgroundResource

class ContactItemHolder(private val layout: ContactItemLayout, root: View): BaseContactViewHolder(root) {

    override fun bind(item: SectionModel<Profile>) {
        // Throws IllegalArgumentException for any other model type, and smart-casts item so nameRes,
        // photoUrl, selected and id can be read below.
        require(item is SectionModel.SpecialModel)
        val resources = layout.avatar.root.resources
        // item.nameRes is used as a string resource id here.
        val name = resources.getString(item.nameRes)
        // Resource 0 clears the background, so a recycled row that was selected before does not
        // keep the highlight.
        itemView.backgroundResource = if (item.selected) R.drawable.bg_item_contact_list else 0
        layout.avatar.setAuthor(item.photoUrl, name, false)
        layout.selected.isChecked = item.selected
        itemView.setOnClickListener(ContactClickListener(name, this, item))
    }

    private class ContactClickListener(private val name: String,
                               private val holder: ContactItemHolder,
                               private val model: SectionModel<Profile>
    ): View.OnClickListener {
        override fun onClick(view: View) {
            // bind only attaches this listener after its require passed, so this cast matches that
            // check.
            holder.callback?.invoke(holder.adapterPosition, (model as SectionModel.SpecialModel<Profile>).id, name)
        }

    }

}
