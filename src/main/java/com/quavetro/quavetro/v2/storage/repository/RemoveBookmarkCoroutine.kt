/*
 * Removes a bookmark on the server for one message. Unless the response reports failure, a copy of
 * the message with bookmarked set to false is stored through updateMessage and posted as Success;
 * a failed response posts an Error with its code instead.
 */
package com.quavetro.quavetro.v2.storage.repository

import androidx.lifecycle.MutableLiveData
import com.quavetro.quavetro.v2.data.model.Message
import com.quavetro.quavetro.v2.net.rbound.Resource

class RemoveBookmarkCoroutine(
        private val liveData: MutableLiveData<Resource<Message>>,
        private val message: Message,
        private val repository: MessageRepository
) {

    suspend fun run() {
        val response = repository.requestRemoveBookmark(message.id)
        val resource = if (response?.isSuccessful == false) {
            Resource.Error<Message>(response.code())
        } else {
            // Unflag bookmark
            Resource.Success(message.copy(bookmarked = false))
        }
        if (resource is Resource.Success) {
            repository.updateMessage(resource.data)
        }
        liveData.postValue(resource)
    }
}
