/*
 * Reports one message. When the request is not rejected, it removes that message from the
 * repository before publishing the outcome to the LiveData.
 */
package com.quavetro.quavetro.v2.storage.repository

import androidx.lifecycle.MutableLiveData
import com.quavetro.quavetro.v2.data.model.Message
import com.quavetro.quavetro.v2.net.rbound.Resource
import kotlinx.coroutines.CoroutineScope

internal class ReportMessageSuspend(
    private val liveData: MutableLiveData<Resource<Message>>,
    private val repo: MessageRepository,
    private val message: Message
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val report = repo.requestReport(message.id)
        val result = if (report != null && !report.isSuccessful)
            Resource.Error<Message>(report.code())
        else
            Resource.Success<Message>(message)

        if (result is Resource.Success) repo.removeMessage(result.data)

        liveData.value = result
    }
}
