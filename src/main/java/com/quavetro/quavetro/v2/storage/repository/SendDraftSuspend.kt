/*
 * Sends a draft and turns the response into a Resource. Only a successful response whose body
 * holds an item counts as success. That returned message is added to the DIRECT feed before
 * observers are notified.
 */
package com.quavetro.quavetro.v2.storage.repository

import androidx.lifecycle.MutableLiveData
import com.quavetro.quavetro.v2.data.model.Message
import com.quavetro.quavetro.v2.data.model.MessageDraft
import com.quavetro.quavetro.v2.net.api.FeedType
import com.quavetro.quavetro.v2.net.rbound.Resource
import kotlinx.coroutines.CoroutineScope

internal class SendDraftSuspend(
    private val liveData: MutableLiveData<Resource<Message>>,
    private val repo: MessageRepository,
    private val draft: MessageDraft
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val send = repo.requestSend(draft)
        // A failed response, a null response, an empty body or a body without an item all leave
        // item null.
        val item = if (send?.isSuccessful == true) send.body()?.item else null
        val result = if (item != null)
            Resource.Success(item, false)
        else
            Resource.Error<Message>(send?.code() ?: 0)

        if (result is Resource.Success) repo.addMessage(result.data, FeedType.DIRECT)

        liveData.value = result
    }
}
