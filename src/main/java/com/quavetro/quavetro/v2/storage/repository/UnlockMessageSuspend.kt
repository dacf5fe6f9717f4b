/*
 * Unlocks one message and takes the updated message from the response body instead of editing a
 * local copy. That item replaces the stored message, and then the Resource goes to the LiveData.
 */
package com.quavetro.quavetro.v2.storage.repository

import androidx.lifecycle.MutableLiveData
import com.quavetro.quavetro.v2.data.model.Message
import com.quavetro.quavetro.v2.net.rbound.Resource
import kotlinx.coroutines.CoroutineScope

internal class UnlockMessageSuspend(
    private val liveData: MutableLiveData<Resource<Message>>,
    private val repo: MessageRepository,
    private val message: Message
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val unlock = repo.requestUnlock(message.id)
        val item = if (unlock?.isSuccessful == true) unlock.body()?.item else null
        val result = if (item != null)
            Resource.Success(item, false)
        else
            Resource.Error<Message>(unlock?.code() ?: 0)

        if (result is Resource.Success) repo.updateMessage(result.data)

        liveData.value = result
    }
}
