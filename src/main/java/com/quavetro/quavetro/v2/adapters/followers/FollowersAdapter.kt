/*
 * Adapts a list of Profile items, plus the loading footer from ListAdapter2, into follower rows.
 * Each holder is built by FollowerItemLayout for its view type, and its follow callback is wired
 * back to this adapter. A follow tap opens FollowersActivity with the profile id and a follow or
 * unfollow action.
 */
package com.quavetro.quavetro.v2.adapters.followers

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quavetro.quavetro.v2.activities.FollowersActivity
import com.quavetro.quavetro.v2.adapters.listadapter.ListAdapter2
import com.quavetro.quavetro.v2.data.model.Profile
import org.jetbrains.anko.intentFor

class FollowersAdapter : ListAdapter2<Profile, RecyclerView.ViewHolder>() {

    private fun bindItemClicked(holder: FollowerItemHolder) {
        // The position is read at click time, so the tap uses the row's current item even after
        // the list has shifted.
        val item = items[holder.adapterPosition]

        holder.itemView.context.run {
            // The current state picks the opposite action: a followed profile gets the unfollow
            // action, and any other profile gets the follow action.
            val action = if (item.followed) {
                "action.profile.unfollow"
            } else {
                "action.profile.follow"
            }

            startActivity(intentFor<FollowersActivity>("PROFILE_ID" to item.id)
                    .setAction(action))
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The lambda supplies 0 as the view type for ordinary rows.
        return getViewTypeFor(position) {
            0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // createHolder returns a FollowerItemHolder for every view type, the footer included, so
        // this cast holds.
        bindHolder(holder as FollowerItemHolder, position)
    }

    fun bindHolder(holder: FollowerItemHolder, position: Int) {
        // Footer rows are skipped because their layout never sets avatar or followButton.
        if (!isFooterPosition(position)) {
            holder.bind(items[holder.adapterPosition])
        }
    }

    fun createHolder(parent: ViewGroup, viewType: Int): FollowerItemHolder {
        val layout = FollowerItemLayout(viewType)
        return FollowerItemHolder(layout, layout.build(parent.context))
                .apply {
                    onItemClick = ::bindItemClicked
                }
    }
}
