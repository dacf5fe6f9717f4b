package com.quavetro.quavetro.v2.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.quavetro.quavetro.v2.data.model.Message
import com.quavetro.quavetro.v2.data.model.MessageDraft
import com.quavetro.quavetro.v2.mapFiltered
import com.quavetro.quavetro.v2.net.rbound.Resource
import com.quavetro.quavetro.v2.storage.repository.MessageRepository

/**
 * Every method hands its argument to a single repository call and passes the returned LiveData
 * through mapFiltered with a lambda that keeps each value as is. Any filtering therefore comes
 * from mapFiltered alone.
 */
class MessageViewModel(private val repository: MessageRepository) :
    ViewModel() {

    fun sendMessage(message: Message): LiveData<Resource<Message>> {
        return repository.observeMessage(message).mapFiltered { it }
    }

    fun sendDraft(draft: MessageDraft): LiveData<Resource<Message>> {
        return repository.observeDraft(draft).mapFiltered { it }
    }

    /**
     * This one takes only an id string, where the other methods take a Message or a draft.
     */
    fun fetchMessage(messageId: String): LiveData<Resource<Message>> {
        return repository.observeMessageById(messageId).mapFiltered { it }
    }

    fun deleteMessage(message: Message): LiveData<Resource<Message>> {
        return repository.observeReply(message = message).mapFiltered { it }
    }

    fun deleteMessageById(messageId: String): LiveData<Resource<Message>> {
        return repository.observeMessageStatus(messageId).mapFiltered { it }
    }

    fun editMessage(message: Message): LiveData<Resource<Message>> {
        return repository.observeMessageReaction(message = message).mapFiltered { it }
    }

    fun markMessageRead(message: Message): LiveData<Resource<Message>> {
        return repository.observeBookmark(message = message).mapFiltered { it }
    }

    fun pinMessage(message: Message): LiveData<Resource<Message>> {
        return repository.observeBookmarkRemoval(message = message).mapFiltered { it }
    }

    fun reportMessage(message: Message): LiveData<Resource<Message>> {
        return repository.observeMessageInfo(message = message).mapFiltered { it }
    }
}
