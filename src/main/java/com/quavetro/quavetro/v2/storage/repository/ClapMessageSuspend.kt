/*
 * Records a clap on one message. Unless the response is non-null and failed, it adds one to the
 * local vote count, saves that copy and publishes the result.
 */
package com.quavetro.quavetro.v2.storage.repository

import androidx.lifecycle.MutableLiveData
import com.quavetro.quavetro.v2.data.model.Message
import com.quavetro.quavetro.v2.net.rbound.Resource
import kotlinx.coroutines.CoroutineScope

internal class ClapMessageSuspend(
    private val liveData: MutableLiveData<Resource<Message>>,
    private val repo: MessageRepository,
    private val message: Message
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val clap = repo.requestClap(message.id)
        val result = if (clap != null && !clap.isSuccessful)
            Resource.Error<Message>(clap.code())
        else {
            // The count is raised locally and not read back from the response, so a votesCount of
            // 7 becomes 8.
            val newMessage = message.copy(votesCount = message.votesCount + 1L)
            Resource.Success<Message>(newMessage)
        }

        if (result is Resource.Success) repo.updateMessage(result.data)

        liveData.value = result
    }
}
