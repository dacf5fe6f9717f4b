/*
 * Merges a newly loaded page of messages into the list the LiveData already holds, so paged
 * results build up in one observable Resource.
 */
package com.quavetro.quavetro.v2.storage.repository

import androidx.lifecycle.MutableLiveData
import com.quavetro.quavetro.v2.data.model.Message
import com.quavetro.quavetro.v2.net.rbound.Resource
import kotlinx.coroutines.CoroutineScope

internal class UpdateInternalSuspend(
    private val liveData: MutableLiveData<Resource<List<Message>>>,
    private val resource: Resource<List<Message>>
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        // A non-Success resource replaces the held value outright, so the next Success starts a
        // new list instead of appending to the old one.
        if (resource is Resource.Success) {
            val currentList = (liveData.value as? Resource.Success)?.data
            if (currentList != null) {
                // Appending keeps the old order first. For example, 20 held messages plus a page
                // of 10 give 30, and hasMore comes from the newest page only.
                val newList = currentList.plus(resource.data)
                val newResource = Resource.Success(newList, resource.hasMore)
                liveData.value = newResource
            } else {
                // With no held Success list, the first page is published as it is.
                liveData.value = resource
            }
        } else liveData.value = resource
    }
}
