/*
 * Keeps one chat's message list in a LiveData of Resource and changes it only through small update
 * blocks handed to a QueueUpdater. Loading a page prepends it to the list. Sending a text or an
 * image first appends a local placeholder under a random id, then swaps it for the server's item
 * or drops it. Each list change reads the current value, so a non-Success state makes inserts
 * start a new list and makes replacements do nothing.
 */
package com.quavetro.quavetro.v2.viewmodels

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quavetro.quavetro.v2.core.simple.QueueUpdater
import com.quavetro.quavetro.v2.data.model.ChatItem
import com.quavetro.quavetro.v2.data.model.ImageAttachment
import com.quavetro.quavetro.v2.data.model.requests.multipart
import com.quavetro.quavetro.v2.net.api.MessageApi
import com.quavetro.quavetro.v2.net.rbound.Resource
import com.quavetro.quavetro.v2.net.rbound.Response
import com.quavetro.quavetro.v2.net.rbound.request
import com.quavetro.quavetro.v2.storage.adapters.ProfileAdapter
import com.quavetro.quavetro.v2.storage.adapters.TokenAdapter
import okhttp3.MediaType
import java.util.Date
import java.util.UUID

class ChatViewModel(
    private val api: MessageApi,
    private val token: TokenAdapter,
    val profileData: ProfileAdapter
): ViewModel() {

    val results = MutableLiveData<Resource<List<ChatItem>>>()
    val launcher = QueueUpdater()

    fun loadChat(messageId: String, loadMore: Boolean = false) = request(results) {
        launcher.offer {
            // Only a first load shows the loading state; a load-more keeps the visible list while
            // the next page is fetched.
            if (!loadMore) {
                results.value = Resource.Loading(true)
            }
        }

        val result = requestChat(messageId, loadMore)

        // Success needs both a successful response and a non-null collection; any other case
        // becomes an Error carrying the HTTP code.
        val status: Resource<List<ChatItem>> = if(result.isSuccessful && result.body()?.collection != null){
            Resource.Success(result.body()!!.collection!!, result.body()?.hasMore == true)
        } else {
            Resource.Error(result.code())
        }
        // The status is both queued for the list and returned as the block's result to request.
        publishResult(status)
        status
    }

    fun sendMessage(messageId: String, message: String) = request(results) {
        // Without a stored profile, nothing is inserted or sent.
        val profile = profileData.get() ?: return@request

        // The random id marks the placeholder so replaceItem can find it later.
        val uid = UUID.randomUUID().toString()
        val item = ChatItem(messageId, uid, true, message, profile, null, Date())
        insertItem(item)

        val result = requestSend(messageId, message)
        // A rejected message or empty body yields null, and replaceItem then removes the placeholder.
        replaceItem(if (result.isSuccessful) result.body()?.item else null, uid)
    }

    fun sendImage(messageId: String, uri: Uri) = request(results) {
        val profile = profileData.get() ?: return@request

        val uid = UUID.randomUUID().toString()
        // The image placeholder has empty text and a fixed 100 by 100 attachment until the real
        // item arrives.
        val item = ChatItem(messageId, uid, true, "", profile, ImageAttachment(100,100), Date())
        insertItem(item)

        // The placeholder id is also sent to the server as the chat message id.
        val result = requestImageSend(messageId, uri, uid)

        val data = if (result.isSuccessful) result.body()?.item else null

        replaceItem(data, uid)
    }

    /**
     * Messages added from outside go through the same queued insert, at the end of the list.
     */
    fun addItem(chat: ChatItem) = insertItem(chat)

    /**
     * Queues adding the item to the current results so it can be replaced later.
     */
    private fun insertItem(item: ChatItem) = launcher.offer {
        // If results is not Success, for example Loading or Error, the item starts a fresh
        // one-item list and hasMore becomes false.
        val existing = (results.value as? Resource.Success)?.data
        val collection = existing?.let { it + item } ?: listOf(item)
        val hasMore = (results.value as? Resource.Success)?.hasMore ?: false

        results.value = Resource.Success(collection, hasMore)
    }

    /**
     * Replaces a previously queued item with the value coming from the server, or removes it when there is none.
     */
    private fun replaceItem(item: ChatItem?, uid: String)  = launcher.offer {
        val existing = (results.value as? Resource.Success)?.data
        // With no Success list, such as after an error, there is nothing to replace and the update
        // is skipped.
        if (existing == null) return@offer

        // When item is null, we will remove the item of given uid
        val collection = if (item == null) existing.filter { it.chatMessageId != uid }
                         else existing.map { if (it.chatMessageId == uid) item else it }

        val hasMore = (results.value as? Resource.Success)?.hasMore ?: false
        results.value = Resource.Success(collection, hasMore)
    }

    private fun publishResult(status: Resource<List<ChatItem>>) = launcher.offer {
        // A non-Success status replaces the whole list, dropping any messages already loaded.
        if (status !is Resource.Success) {
            results.value = status
            return@offer
        }

        // Newly loaded items go before the existing ones.
        val existing = (results.value as? Resource.Success)?.data
        // For example, existing [c, d] and loaded [a, b] give [a, b, c, d], and hasMore comes from
        // the new page.
        val collection = status.data.let { it + (existing ?: emptyList()) }
        results.value = Resource.Success(collection, status.hasMore)
    }

    private suspend fun requestChat(messageId: String, loadMore: Boolean) =
        api.chat(token.get(), messageId, loadMore)
           .execute()

    private suspend fun requestSend(messageId: String, message: String) =
        api.send(token.get(), messageId, message)
           .execute()

    private suspend fun requestImageSend(messageId: String, uri: Uri, chatMessageId: String): retrofit2.Response<Response<ChatItem>> {
        // The image at uri goes as a multipart part named image with type image/png.
        val attachment = MediaType.parse("image/png").multipart("image", uri)
        return api.send(token.get(), messageId, chatMessageId, attachment)
            .execute()
    }


}
