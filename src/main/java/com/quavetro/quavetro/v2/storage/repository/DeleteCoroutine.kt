/*
 * Asks the repository to delete a message on the server, then removes it locally and posts a
 * Success holding the same message, or posts an Error with the response code.
 */
package com.quavetro.quavetro.v2.storage.repository

import androidx.lifecycle.MutableLiveData
import com.quavetro.quavetro.v2.data.model.Message
import com.quavetro.quavetro.v2.net.rbound.Resource

class DeleteCoroutine(
        private val liveData: MutableLiveData<Resource<Message>>,
        private val message: Message,
        private val repository: MessageRepository
) {

    suspend fun run() {
        val response = repository.requestDelete(message.id)
        // Only a response that exists and reports failure takes the Error branch.
        val resource = if (response?.isSuccessful == false) {
            Resource.Error<Message>(response.code())
        } else {
            Resource.Success(message)
        }
        if (resource is Resource.Success) {
            repository.removeMessage(resource.data)
        }
        liveData.postValue(resource)
    }
}
