/*
 * Marks one message as bookmarked. It sends the bookmark request and builds a Resource from the
 * response. On success it stores the changed copy in the repository, then publishes the Resource
 * to the given LiveData.
 */
package com.quavetro.quavetro.v2.storage.repository

import androidx.lifecycle.MutableLiveData
import com.quavetro.quavetro.v2.data.model.Message
import com.quavetro.quavetro.v2.net.rbound.Resource
import kotlinx.coroutines.CoroutineScope

internal class BookmarkMessageSuspend(
    private val liveData: MutableLiveData<Resource<Message>>,
    private val repo: MessageRepository,
    private val message: Message
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val bookmark = repo.requestBookmark(message.id)
        // Only a non-null response that failed becomes an Error carrying its status code. A null
        // response takes the success branch.
        val result = if (bookmark != null && !bookmark.isSuccessful)
            Resource.Error<Message>(bookmark.code())
        else {
            val newMessage = message.copy(bookmarked = true)
            Resource.Success<Message>(newMessage)
        }

        if (result is Resource.Success) repo.updateMessage(result.data)

        liveData.value = result
    }
}
