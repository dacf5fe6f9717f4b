package com.quavetro.quavetro.v2.storage.repository

import androidx.lifecycle.MutableLiveData
import com.quavetro.quavetro.v2.core.simple.SimpleUpdater
import com.quavetro.quavetro.v2.data.model.NotificationFull
import com.quavetro.quavetro.v2.extensions.Logger
import com.quavetro.quavetro.v2.net.api.UserApi
import com.quavetro.quavetro.v2.net.rbound.Resource
import com.quavetro.quavetro.v2.net.rbound.request
import com.quavetro.quavetro.v2.storage.adapters.TokenAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NotificationRepository(private val api: UserApi, private val messageRepository: MessageRepository, private val token: TokenAdapter) {

    val notificationsData = MutableLiveData<Resource<List<NotificationFull>>>()

    private val readData = MutableLiveData<NotificationFull>()
    fun getReadData() = readData

    // A null list clears the data; otherwise the items are merged into the current list by id.
    // A page carries its hasMore; a single item carries null and keeps the stored one.
    private val updateChannel = SimpleUpdater<Pair<List<NotificationFull>?, Boolean?>> { update ->
        Logger.log("#### launching ####")
        // On the main thread, so that the next merge reads the value this one set
        GlobalScope.launch(Dispatchers.Main) {
            val data = update.first
            if (data == null) {
                Logger.log("#### iterating clear ####")
                // Setting Loading removes the Success value, so the next merge starts from an
                // empty list.
                notificationsData.value = Resource.Loading(false)
            } else {
                Logger.log("#### iterating data $update ####")
                val list = (notificationsData.value as? Resource.Success)?.run { this.data } ?: emptyList()
                val hasNext = (notificationsData.value as? Resource.Success)?.run { this.hasMore }
                // A page's flag replaces the stored one, so the last page ends paging.
                val next = update.second ?: (hasNext == true)
                val newItems = list.toMutableList()
                for (item in data) {
                    // A matching id is replaced in place and keeps its position; unseen ids are
                    // appended at the end.
                    val existingIndex = newItems.indexOfFirst { it.id == item.id }
                    if (existingIndex == -1) {
                        newItems.add(item)
                    } else {
                        newItems[existingIndex] = item
                    }
                }
                Logger.log("updating $newItems")
                notificationsData.value = Resource.Success(newItems, next)
            }
        }.join()
    }

    fun getUpdates() = updateChannel

    fun get(loadMore: Boolean): MutableLiveData<Resource<List<NotificationFull>>> {
        request(notificationsData) {
            val response = requestNotifications()
            val result = if (response?.isSuccessful() == true && response.body()?.collection != null) {
                val next = response.body()?.hasMore == true
                Resource.Success(response.body()!!.collection!!, next)
            } else {
                // A missing response is reported as code 0.
                Resource.Error(response?.code() ?: 0)
            }
            // For a fresh load the clear is offered before the page, so the page replaces the list
            // instead of merging into it. A failed answer is posted as it is, as a thrown call is.
            if (!loadMore && result is Resource.Success) {
                updateChannel.offer(Pair(null, false))
            }
            if (result is Resource.Success) {
                updateChannel.offer(Pair(result.data, result.hasMore))
            } else notificationsData.postValue(result)
            result
        }
        return notificationsData
    }

    fun push(item: NotificationFull) {
        // Only push updates readData; merge skips it. Set on the main thread, so that no item
        // replaces another before the observers have seen it.
        GlobalScope.launch(Dispatchers.Main) { readData.value = item }
        messageRepository.updateNotifications(item)
        updateChannel.offer(Pair(listOf(item), null))
    }

    fun merge(item: NotificationFull) {
        messageRepository.updateNotifications(item)
        updateChannel.offer(Pair(listOf(item), null))
    }

    suspend fun requestRead(item: NotificationFull) = withContext(Dispatchers.IO) {
        api.notificationRead(token.get(), item.id).execute()
    }

    suspend fun requestNotifications() = withContext(Dispatchers.IO) {
        api.notifications(token.get()).execute()
    }

    fun read(item: NotificationFull) {
        request(notificationsData) {
            val response = requestRead(item)
            val result = if (response?.isSuccessful() == true && response.body()?.item != null) {
                // The merge keeps the stored hasMore for a single item, so this false is not passed on.
                Resource.Success(response.body()!!.item!!, false)
            } else {
                Resource.Error(response?.code() ?: 0)
            }
            if (result is Resource.Success) {
                merge(result.data)
            }
            result
        }
    }

}
