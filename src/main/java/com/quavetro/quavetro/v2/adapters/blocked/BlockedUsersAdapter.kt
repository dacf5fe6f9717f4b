/*
 * Lists blocked profiles with a footer loading row. Each regular row is built by
 * BlockedUserLayout, wrapped in BlockedUserItemHolder and bound from items. A tap on a row's
 * unblock control starts BlockedUsersActivity with an unblock action for that profile.
 */
package com.quavetro.quavetro.v2.adapters.blocked

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quavetro.quavetro.v2.activities.blockedusers.BlockedUsersActivity
import com.quavetro.quavetro.v2.adapters.listadapter.ListAdapter2
import com.quavetro.quavetro.v2.data.model.Profile
import org.jetbrains.anko.intentFor

class BlockedUsersAdapter : ListAdapter2<Profile, RecyclerView.ViewHolder>() {

    override fun getItemViewType(position: Int): Int =
            getViewTypeFor(position) { 0 }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            createHolder(parent, viewType)


    /**
     * The cast holds because createHolder is the only place holders come from.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bindHolder(holder as BlockedUserItemHolder, position)

    fun bindHolder(holder: BlockedUserItemHolder, position: Int) {
        when {
            // The footer row shows loading and has no profile to bind.
            isFooterPosition(position) -> {

            }
            else -> {
                // The item index comes from holder.adapterPosition, not the position argument.
                val item = items[holder.adapterPosition]
                holder.bind(item)
            }
        }
    }

    fun createHolder(parent: ViewGroup, viewType: Int): BlockedUserItemHolder {
        // The view type reaches BlockedUserLayout, which builds the loading layout only for
        // FOOTER_VIEW_TYPE.
        val layout = BlockedUserLayout(viewType)
        val itemView = layout.createView(parent.context)

        return BlockedUserItemHolder(layout, itemView).apply {
            // Every holder shares this one handler, which looks up the profile when the tap
            // happens.
            clickListener = this@BlockedUsersAdapter::bindItemClicked
        }
    }

    private fun bindItemClicked(holder: BlockedUserItemHolder) {
        // adapterPosition is read at tap time, so the profile is the one currently shown in the
        // row.
        val profile = items[holder.adapterPosition]
        val context = holder.itemView.context
        context.startActivity(
                context.intentFor<BlockedUsersActivity>("PROFILE_ID" to profile.id)
                        .setAction("action.profile.unblock")
        )
    }

}
