/*
 * Holds one blocked-user row: bind shows the profile in the avatar and unblock button, and the
 * button's action hands this holder to clickListener.
 */
package com.quavetro.quavetro.v2.adapters.blocked

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.quavetro.quavetro.v2.data.model.Profile

class BlockedUserItemHolder(private val layout: BlockedUserLayout, root: View) : RecyclerView.ViewHolder(root) {

    var clickListener: ((BlockedUserItemHolder) -> Unit)? = null

    fun bind(item: Profile) {
        layout.avatar.bind(item)
        layout.unblockButton.bind(item)
        // Each bind installs a new action, and clickListener is read only when the action fires,
        // so it can be set after binding.
        layout.unblockButton.onAction   {
            clickListener?.invoke(this)
        }
    }

}
