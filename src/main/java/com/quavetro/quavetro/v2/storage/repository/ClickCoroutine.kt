/*
 * Sends a click request for one message id and reports the result through the given LiveData. A
 * successful response whose body has an item becomes a Success that is also written back with
 * updateMessage; anything else becomes an Error carrying the response code.
 */
package com.quavetro.quavetro.v2.storage.repository

import androidx.lifecycle.MutableLiveData
import com.quavetro.quavetro.v2.data.model.Message
import com.quavetro.quavetro.v2.net.rbound.Resource

class ClickCoroutine(
        private val liveData: MutableLiveData<Resource<Message>>,
        private val id: String,
        private val repository: MessageRepository) {

    suspend fun run() {
        val response = repository.requestClick(id)
        val message = if (response?.isSuccessful == true) {
            response.body()?.item
        } else
            null
        val resource = if (message != null)
            Resource.Success(message, false)
        else
            Resource.Error<Message>(response?.code() ?: 0)

        if (resource is Resource.Success) {
            repository.updateMessage(resource.data)
        }

        // postValue lets run post from a background thread; observers receive the value on the
        // main thread.
        liveData.postValue(resource)
    }

}
