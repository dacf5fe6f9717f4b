/*
 * Gives the UI its message actions, from fetching and sending a draft to deleting, bookmarking and
 * clapping. Each method forwards its argument to one MessageRepository observe call and returns
 * that LiveData through mapFiltered with an identity lambda, so every result is a
 * Resource<Message>. The view model keeps no state of its own between calls.
 */
package com.quavetro.quavetro.v2.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.quavetro.quavetro.v2.data.model.Message
import com.quavetro.quavetro.v2.data.model.MessageDraft
import com.quavetro.quavetro.v2.mapFiltered
import com.quavetro.quavetro.v2.net.rbound.Resource
import com.quavetro.quavetro.v2.storage.repository.MessageRepository

class MessageViewModel(private val repository: MessageRepository) :
    ViewModel() {

    fun unlockMessage(message: Message): LiveData<Resource<Message>> {
        return repository.observeUnlock(message).mapFiltered { it }
    }

    fun sendDraft(draft: MessageDraft): LiveData<Resource<Message>> {
        return repository.observeDraft(draft).mapFiltered { it }
    }

    fun fetchMessage(messageId: String): LiveData<Resource<Message>> {
        return repository.observeMessageById(messageId).mapFiltered { it }
    }

    fun deleteMessage(message: Message): LiveData<Resource<Message>> {
        return repository.observeDelete(message = message).mapFiltered { it }
    }

    /**
     * Only the id is passed here and in fetchMessage, while the other actions hand over the whole
     * Message.
     */
    fun clickMessage(messageId: String): LiveData<Resource<Message>> {
        return repository.observeClick(messageId).mapFiltered { it }
    }

    /**
     * Hiding goes to the repository's observeReport call, because this class has no separate hide
     * call.
     */
    fun hideMessage(message: Message): LiveData<Resource<Message>> {
        return repository.observeReport(message = message).mapFiltered { it }
    }

    fun bookmark(message: Message): LiveData<Resource<Message>> {
        return repository.observeBookmark(message = message).mapFiltered { it }
    }

    fun unbookmark(message: Message): LiveData<Resource<Message>> {
        return repository.observeBookmarkRemoval(message = message).mapFiltered { it }
    }

    fun clapMessage(message: Message): LiveData<Resource<Message>> {
        return repository.observeClap(message = message).mapFiltered { it }
    }
}
