/*
 * Posts a Loading state to the feed LiveData unless loadMore is set. An initial or refreshed load
 * therefore shows progress, while a load-more request does not replace the current value with
 * Loading.
 */
package com.quavetro.quavetro.v2.storage.repository

import androidx.lifecycle.MutableLiveData
import com.quavetro.quavetro.v2.data.model.Message
import com.quavetro.quavetro.v2.net.api.FeedType
import com.quavetro.quavetro.v2.net.rbound.Resource

class GetFeedCoroutine(
        private val liveData: MutableLiveData<Resource<List<Message>>>,
        private val refresh: Boolean,
        private val loadMore: Boolean,
        private val type: FeedType,
        private val id: String,
        private val repository: MessageRepository
) {

    suspend fun run() {
        // Show loading early on, unless loading more
        if (!loadMore) {
            liveData.postValue(Resource.Loading<List<Message>>())
        }
    }
}
