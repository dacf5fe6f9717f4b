/*
 * Keeps one in-memory message list for each FeedType and gives out LiveData for network actions on
 * messages. Local edits rebuild a loaded feed's Success list, keep its hasMore flag, and are all
 * passed to runner.offer as blocks. Each observe method makes a MutableLiveData, starts a helper
 * through launchRequest with this repository, and returns the LiveData at once. The helpers call
 * back into the request methods, which run a blocking Retrofit call on Dispatchers.IO with a token
 * from TokenAdapter. Feed LiveData is shared by every caller of observeFeed, while the other
 * observe results are new on each call.
 */
package com.quavetro.quavetro.v2.storage.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.quavetro.quavetro.v2.core.simple.QueueUpdater
import com.quavetro.quavetro.v2.data.model.Message
import com.quavetro.quavetro.v2.data.model.MessageDraft
import com.quavetro.quavetro.v2.data.model.NotificationFull
import com.quavetro.quavetro.v2.data.model.requests.multipart
import com.quavetro.quavetro.v2.net.api.FeedType
import com.quavetro.quavetro.v2.net.api.MessageApi
import com.quavetro.quavetro.v2.net.rbound.Resource
import com.quavetro.quavetro.v2.net.rbound.Response
import com.quavetro.quavetro.v2.net.rbound.launchRequest
import com.quavetro.quavetro.v2.storage.adapters.TokenAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.RequestBody
import java.io.File

class MessageRepository(
    private val api: MessageApi,
    private val token: TokenAdapter
) {
    // one feed per FeedType, indexed by ordinal
    private val feeds = List(FeedType.values().size) {
        // Each feed starts with a null value, so the edit methods below, which need a Success
        // value, do nothing until that feed has loaded.
        MutableLiveData<Resource<List<Message>>>()
    }

    /**
     * Every write to a feed in this class goes through this runner.
     */
    private val runner = QueueUpdater()

    /**
     * Feed updates from the request helpers take the same runner.offer path as the local edits
     * below.
     */
    internal fun forwardFeedUpdate(liveData: MutableLiveData<Resource<List<Message>>>, update: Resource<List<Message>>) {
        runner.offer { UpdateInternalSuspend(liveData, update)(this) }
    }

    fun addMessage(message: Message, type: FeedType) {
        runner.offer {
            val liveData = feeds[type.ordinal]
            // A message is added only to a feed that has loaded successfully; a null, loading or
            // error state drops it.
            val list = (liveData.value as? Resource.Success)?.data ?: return@offer
            // An empty loaded feed is also left alone, so a message is never inserted as the only
            // item.
            if (list.isEmpty()) return@offer
            val hasMore = (liveData.value as? Resource.Success)?.hasMore ?: false
            // The new message goes first, so [B, C] plus A gives [A, B, C]; no id check is made,
            // so adding the same message twice shows it twice.
            val new = listOf(message) + list
            liveData.value = Resource.Success(new, hasMore)
        }
    }

    fun removeMessage(message: Message) {
        runner.offer {
            // Every feed is scanned because the same message id can appear in more than one feed
            // type.
            for (liveData in feeds) {
                val list = (liveData.value as? Resource.Success)?.data ?: continue
                val new = list.filter {
                    it.id != message.id
                }
                // Comparing sizes shows whether anything matched, for example [A, B, C] without B
                // becomes [A, C], sizes 3 and 2; feeds with no match are not reassigned, so their
                // observers get no new value.
                if (list.size != new.size) {
                    val hasMore = (liveData.value as? Resource.Success)?.hasMore ?: false
                    liveData.value = Resource.Success(new, hasMore)
                }
            }
        }
    }

    fun updateMessage(message: Message) {
        runner.offer {
            for (liveData in feeds) {
                val list = (liveData.value as? Resource.Success)?.data ?: continue
                // Set inside the map lambda, so it is true only when some item had the message's
                // id.
                var updated = false
                val new = list.map {
                    if (it.id == message.id) {
                        updated = true
                        message
                    } else {
                        it
                    }
                }
                if (updated) {
                    val hasMore = (liveData.value as? Resource.Success)?.hasMore ?: false
                    liveData.value = Resource.Success(new, hasMore)
                }
            }
        }
    }

    fun observeUnlock(message: Message): LiveData<Resource<Message>> {
        val update = MutableLiveData<Resource<Message>>()
        launchRequest(update) {
            UnlockMessageSuspend(update, this@MessageRepository, message)(this)
        }
        return update
    }

    fun observeDraft(draft: MessageDraft): LiveData<Resource<Message>> {
        val update = MutableLiveData<Resource<Message>>()
        launchRequest(update) {
            SendDraftSuspend(update, this@MessageRepository, draft)(this)
        }
        return update
    }

    /**
     * Feed LiveData is shared, so every caller for the same type observes one list.
     */
    fun observeFeed(type: FeedType, profileId: String, loadMore: Boolean, refresh: Boolean): LiveData<Resource<List<Message>>> {
        val live = feeds[type.ordinal]
        // A refresh returns the current shared feed without starting a request or clearing it.
        if (refresh)
            return live
        runner.offer {
            // A fresh load clears the feed first so observers do not take the old list as the new
            // result; with loadMore the current list stays while the next page loads.
            if (!loadMore) live.value = null
        }
        launchRequest(live) {
            // The two helpers run in this order inside one launched block, and refresh is always
            // false here because true returned earlier.
            GetFeedCoroutine(live, refresh, loadMore, type, profileId, this@MessageRepository).run()
            GetFeedResultCoroutine(live, refresh, loadMore, type, profileId, this@MessageRepository).run()
        }
        return live
    }

    fun observeMessageById(messageId: String): LiveData<Resource<Message>> {
        val update = MutableLiveData<Resource<Message>>()
        launchRequest(update) {
            GetCoroutine(update, messageId, this@MessageRepository).run()
        }
        return update
    }

    fun observeBookmark(message: Message): LiveData<Resource<Message>> {
        val update = MutableLiveData<Resource<Message>>()
        launchRequest(update) {
            BookmarkMessageSuspend(update, this@MessageRepository, message)(this)
        }
        return update
    }

    fun observeClick(messageId: String): LiveData<Resource<Message>> {
        val update = MutableLiveData<Resource<Message>>()
        launchRequest(update) {
            ClickCoroutine(update, messageId, this@MessageRepository).run()
        }
        return update
    }

    fun observeBookmarkRemoval(message: Message): LiveData<Resource<Message>> {
        val update = MutableLiveData<Resource<Message>>()
        launchRequest(update) {
            RemoveBookmarkCoroutine(update, message, this@MessageRepository).run()
        }
        return update
    }

    fun observeClap(message: Message): LiveData<Resource<Message>> {
        val update = MutableLiveData<Resource<Message>>()
        launchRequest(update) {
            ClapMessageSuspend(update, this@MessageRepository, message)(this)
        }
        return update
    }

    fun observeDelete(message: Message): LiveData<Resource<Message>> {
        val update = MutableLiveData<Resource<Message>>()
        launchRequest(update) {
            DeleteCoroutine(update, message, this@MessageRepository).run()
        }
        return update
    }

    fun observeReport(message: Message): LiveData<Resource<Message>> {
        val update = MutableLiveData<Resource<Message>>()
        launchRequest(update) {
            ReportMessageSuspend(update, this@MessageRepository, message)(this)
        }
        return update
    }

    /**
     * execute() blocks, so each request method moves the call to Dispatchers.IO; this one uses the
     * auth token, while send and feed use the session token.
     */
    internal suspend fun requestMessage(messageId: String): retrofit2.Response<Response<Message>> {
        return withContext(Dispatchers.IO) {
            api.get(token.authToken(), messageId).execute()
        }
    }

    /**
     * Request bodies are built on the calling dispatcher; only the network call moves to IO.
     */
    internal suspend fun requestSend(draft: MessageDraft): retrofit2.Response<Response<Message>> {
        val image = MediaType.parse("image/jpeg")
        val plain = MediaType.parse("text/plain")
        val original = image.multipart("originalLayer", draft.original)
        val censored = image.multipart("censoredLayer", draft.censored)
        val text = image.multipart("textLayer", draft.textLayer)
        // The grid part is read from the file at the draft's gridLayer path and sent as
        // text/plain, unlike the three image/jpeg layers.
        val grid = RequestBody.create(plain, File(draft.gridLayer.path))
        return withContext(Dispatchers.IO) {
            api.send(
                token.sessionToken(), draft.cost, draft.isPublic,
                draft.text, draft.textPosition, draft.recipients,
                grid, censored, original, text).execute()
        }
    }

    internal suspend fun requestFeed(type: FeedType, profileId: String, loadMore: Boolean): retrofit2.Response<Response<Message>> {
        return withContext(Dispatchers.IO) {
            // The type's path picks the feed endpoint, and loadMore is passed on to the server.
            api.feed(token.sessionToken(), type.path, profileId, loadMore).execute()
        }
    }

    internal suspend fun requestClap(messageId: String): retrofit2.Response<Response<Message>> {
        return withContext(Dispatchers.IO) {
            api.clap(token.authToken(), messageId).execute()
        }
    }

    /**
     * Report, delete and bookmark removal return no body, so their helpers only see the HTTP
     * status.
     */
    internal suspend fun requestReport(messageId: String): retrofit2.Response<Void> {
        return withContext(Dispatchers.IO) {
            api.report(token.authToken(), messageId).execute()
        }
    }

    internal suspend fun requestUnlock(messageId: String): retrofit2.Response<Response<Message>> {
        return withContext(Dispatchers.IO) {
            api.unlock(token.authToken(), messageId).execute()
        }
    }

    internal suspend fun requestDelete(messageId: String): retrofit2.Response<Void> {
        return withContext(Dispatchers.IO) {
            api.delete(token.authToken(), messageId).execute()
        }
    }

    internal suspend fun requestBookmark(messageId: String): retrofit2.Response<Response<Message>> {
        return withContext(Dispatchers.IO) {
            api.bookmark(token.authToken(), messageId).execute()
        }
    }

    internal suspend fun requestRemoveBookmark(messageId: String): retrofit2.Response<Void> {
        return withContext(Dispatchers.IO) {
            api.removeBookmark(token.authToken(), messageId).execute()
        }
    }

    internal suspend fun requestClick(messageId: String): retrofit2.Response<Response<Message>> {
        return withContext(Dispatchers.IO) {
            api.click(token.authToken(), messageId).execute()
        }
    }

    /**
     * These accessors let code outside this class make API calls with the same collaborators.
     */
    fun getApi(): MessageApi = api

    fun getToken(): TokenAdapter = token

    fun updateNotifications(item: NotificationFull) {
        runner.offer {
            // Notifications with no message or no message id are ignored.
            val message = item.messageV3 ?: return@offer
            val id = message.id ?: return@offer
            for (liveData in feeds) {
                val list = (liveData.value as? Resource.Success)?.data ?: continue
                // Only the first matching message in each feed is updated.
                val index = list.indexOfFirst { it.id == id }
                if (index == -1) continue // message not included in this feed type
                val msg = list[index]
                // For a read item, the notification with the same id is removed, so [n1, n2] read
                // n1 gives [n2]; a message with no notification list skips this feed.
                val newNotifications = if (item.read) msg.notifications?.filter { it.id != item.id } ?: continue
                else msg.notifications?.let { it + item } ?: listOf(item)
                // The list is copied, and only the matched entry is replaced with a copy holding
                // the new notifications.
                val newList = list.toMutableList()
                newList[index] = msg.copy(notifications = newNotifications)
                val hasMore = (liveData.value as? Resource.Success)?.hasMore ?: false
                liveData.value = Resource.Success(newList, hasMore)
            }
        }
    }
}
