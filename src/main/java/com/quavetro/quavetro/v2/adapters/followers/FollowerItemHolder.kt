/*
 * Holds one follower row: bind pushes a Profile into the avatar header and follow button, then
 * relays each follow action from the button to onItemClick, passing this holder.
 */
package com.quavetro.quavetro.v2.adapters.followers

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.quavetro.quavetro.v2.data.model.Profile

class FollowerItemHolder(private val layout: FollowerItemLayout,
                         root: View) : RecyclerView.ViewHolder(root) {

    var onItemClick: ((FollowerItemHolder) -> Unit)? = null

    fun bind(item: Profile) {
        layout.avatar.bind(item)
        layout.followButton.bindProfile(item)

        layout.followButton.followAction.subscribe {
            onItemClick?.invoke(this)
        }
    }
}
