/*
 * Requests one feed page for the given type and id and turns the response into a Resource. That
 * Resource is passed to repository.forwardFeedUpdate together with the LiveData and is also
 * returned to the caller. A result counts as Success only when the response exists, succeeded and
 * has a non-null collection; the body's hasMore becomes the Success flag.
 */
package com.quavetro.quavetro.v2.storage.repository

import androidx.lifecycle.MutableLiveData
import com.quavetro.quavetro.v2.data.model.Message
import com.quavetro.quavetro.v2.net.api.FeedType
import com.quavetro.quavetro.v2.net.rbound.Resource

class GetFeedResultCoroutine(
        private val liveData: MutableLiveData<Resource<List<Message>>>,
        private val refresh: Boolean,
        private val loadMore: Boolean,
        private val type: FeedType,
        private val id: String,
        private val repository: MessageRepository
) {

    suspend fun run(): Resource<List<Message>> {

        val response = repository.requestFeed(type, id, loadMore)
        return if (response != null && response.isSuccessful && response.body()?.collection != null) {
            // Forward results right away
            val success = Resource.Success(response.body()!!.collection!!, response.body()?.hasMore == true)
            repository.forwardFeedUpdate(liveData, success)
            success
        } else {
            // Covers a null response (code 0), an HTTP failure, and a successful body without a
            // collection.
            val error = Resource.Error<List<Message>>(response?.code() ?: 0)
            repository.forwardFeedUpdate(liveData, error)
            error
        }
    }

}
