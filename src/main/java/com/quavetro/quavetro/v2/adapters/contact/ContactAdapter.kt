/*
 * Adapter for a sectioned contact list of header, special and profile rows, plus a loading footer;
 * each row's view type is the ordinal of its SectionModel.Type. Special and profile holders share
 * bindItemClickAction as their callback. It toggles the clicked id in selectionState, then
 * re-flags and redraws every row with that id. updateSelection must run before refreshItemsById,
 * because the refresh reads the updated map to decide the flag.
 */
package com.quavetro.quavetro.v2.adapters.contact

import android.view.ViewGroup
import com.quavetro.quavetro.v2.adapters.listadapter.ListAdapter2
import com.quavetro.quavetro.v2.adapters.listadapter.createLoadingLayout
import com.quavetro.quavetro.v2.core.simple.ObservableValue
import com.quavetro.quavetro.v2.data.SectionModel
import com.quavetro.quavetro.v2.data.SectionModel.Type
import com.quavetro.quavetro.v2.data.model.Profile

class ContactAdapter: ListAdapter2<SectionModel<Profile>, BaseContactViewHolder>() {
    /**
     * Maps each selected id to its name and starts empty; within this class only updateSelection
     * changes it.
     */
    val selectionState = ObservableValue<HashMap<String, String>>(hashMapOf())

    /**
     * Toggles the id in selectionState, then gives every row that carries this id the same flag
     * and redraws it.
     */
    private fun bindItemClickAction(position: Int, id: String, name: String) {
        // Selecting must come first: if the refresh ran first, it would copy the old state onto
        // the rows.
        updateSelection(id, name)
        refreshItemsById(id)
    }

    /**
     * Since && binds tighter than ||, a row matches if it is an ItemModel whose profile id equals
     * id, or a SpecialModel with that id. If id "7" sits in two sections, both rows flip together.
     */
    private fun refreshItemsById(id: String) = items.forEachIndexed { index, item ->
        if (item is SectionModel.ItemModel && item.item.id == id || item is SectionModel.SpecialModel && item.id == id) {
            item.selected = selectionState.value.containsKey(id)
            notifyItemChanged(index)
        }
    }

    private fun updateSelection(id: String, name: String) {
        // Membership is read before modify, so one click toggles: a missing id gets added with its
        // name, and a present one gets removed.
        val contains = selectionState.value.containsKey(id)

        selectionState.modify { selection ->
            if (!contains) selection.put(id, name)
            else selection.remove(id)
        }
    }

    override fun getItemViewType(position: Int) = getViewTypeFor(position) {
        // These ordinals are the values that onCreateViewHolder compares against Type.HEADER,
        // SPECIAL and MODEL.
        items[it].type!!.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseContactViewHolder {
        // loading footer
        return if (viewType == FOOTER_VIEW_TYPE) {
            val layout = createLoadingLayout(parent.context)
            BaseContactViewHolder(layout)
        } else if (viewType == Type.HEADER.ordinal) {
            val factory = HeaderLayout()
            HeaderViewHolder(factory, with(factory) { parent.context.createLayout() })
        } else if (viewType == Type.SPECIAL.ordinal) {
            val factory = ContactItemLayout()
            // Special rows reuse the contact row layout but get their own holder class; each
            // special and profile holder reports clicks through the same selection handler.
            ContactItemHolder(factory, with(factory) { parent.context.createLayout() }).apply {
                callback = this@ContactAdapter::bindItemClickAction
            }
        } else if (viewType == Type.MODEL.ordinal) {
            val factory = ContactItemLayout()
            ContactViewHolder(factory, with(factory) { parent.context.createLayout() }).apply {
                callback = this@ContactAdapter::bindItemClickAction
            }
        } else {
            // Any view type that is neither the footer nor a known Type ordinal throws.
            throw Exception("Adapter shouldn't have other view types")
        }
    }

    override fun onBindViewHolder(holder: BaseContactViewHolder, pos: Int) {
        // The footer has no item behind it, so binding stops here.
        if (isFooterPosition(pos)) return
        holder.bind(items[holder.adapterPosition])
    }
}
