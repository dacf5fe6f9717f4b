/*
 * Fetches one message by id and posts the outcome to the given LiveData. When the response
 * succeeded and its body has an item, that item is stored with updateMessage and posted as
 * Success; otherwise an Error with the response code is posted.
 */
package com.quavetro.quavetro.v2.storage.repository

import androidx.lifecycle.MutableLiveData
import com.quavetro.quavetro.v2.data.model.Message
import com.quavetro.quavetro.v2.net.rbound.Resource

class GetCoroutine(
        private val liveData: MutableLiveData<Resource<Message>>,
        private val id: String,
        private val repository: MessageRepository) {

    suspend fun run() {
        val response = repository.requestMessage(id)
        val message = if (response?.isSuccessful ?: false) {
            response?.body()?.item
        } else
            null
        val resource = if (message != null)
            Resource.Success(message, false)
        else
            Resource.Error<Message>(response?.code() ?: 0)

        if (resource is Resource.Success) {
            repository.updateMessage(resource.data)
        }

        liveData.postValue(resource)
    }

}
