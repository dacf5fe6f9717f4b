/*
 * Builds the feed stream for a screen by choosing the id the repository keys the feed on from the
 * feed type, then returning the repository's observed resource through mapFiltered with an
 * identity mapping.
 */
package com.quavetro.quavetro.v2.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.quavetro.quavetro.v2.data.model.Message
import com.quavetro.quavetro.v2.mapFiltered
import com.quavetro.quavetro.v2.net.api.FeedType
import com.quavetro.quavetro.v2.net.rbound.Resource
import com.quavetro.quavetro.v2.storage.adapters.ProfileAdapter
import com.quavetro.quavetro.v2.storage.repository.MessageRepository

class FeedViewModel(
    private val repository: MessageRepository,
    private val profile: ProfileAdapter
) : ViewModel() {
    fun loadFeed(
        type: FeedType,
        profileId: String = "",
        loadMore: Boolean = false,
        refresh: Boolean = false
    ): LiveData<Resource<List<Message>>> {
        val feedId = when (type) {
            // The stored profile's id is used here, and the profileId argument is ignored; with no
            // stored profile the id falls back to an empty string.
            FeedType.PROFILE -> profile.get()?.id ?: ""
            FeedType.AUTHOR_ID -> profileId
            else -> ""
        }

        return repository.observeFeed(type, feedId, loadMore, refresh).mapFiltered(true) { it }
    }
}
