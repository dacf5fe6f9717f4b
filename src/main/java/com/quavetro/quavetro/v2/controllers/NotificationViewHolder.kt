/*
 * Fills a NotificationItemLayout from a NotificationFull and sets what a tap does. bind chooses
 * one text variant by checking fields in a fixed order, styles the text bold or regular by read
 * state, and sets a click handler. The handler marks the notification as read through the
 * repository and then, if clicks are enabled, opens a profile or a message screen. The Moshi
 * instance and the repository are shared by every holder through the Koin-backed companion.
 */
package com.quavetro.quavetro.v2.controllers

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.activities.MainActivity
import com.quavetro.quavetro.v2.activities.ShowMessageActivity
import com.quavetro.quavetro.v2.data.model.ChatItem
import com.quavetro.quavetro.v2.data.model.Message
import com.quavetro.quavetro.v2.data.model.NotificationFull
import com.quavetro.quavetro.v2.data.model.NotificationSmall
import com.quavetro.quavetro.v2.extensions.formatAmount
import com.quavetro.quavetro.v2.storage.repository.NotificationRepository
import com.quavetro.quavetro.v2.styles.BoldNormalText
import com.quavetro.quavetro.v2.styles.RegularNormalSizedText
import com.squareup.moshi.Moshi
import org.jetbrains.anko.intentFor
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class NotificationViewHolder(private val layout: NotificationItemLayout, root: View, val clickEnabled: Boolean = true) :
        RecyclerView.ViewHolder(root) {
    companion object : KoinComponent {
        val moshi : Moshi by inject()
        /**
         * Initialised as soon as the companion is first used, which forces moshi to resolve at
         * that point, so Koin must already be started.
         */
        val messageAdapter = moshi.adapter(Message::class.java)
        val notificationRepository : NotificationRepository by inject()
    }

    private fun bindRevealedBy(revealPrice: Long, revealer: NotificationSmall) : NotificationItemLayout = layout.apply {
        text.text = text.resources.getString(R.string.revelead_by, revealer.name)
        amount.visibility = View.VISIBLE
        amount.text = formatAmount(revealPrice)

    }

    private fun bindChat(message: ChatItem) : NotificationItemLayout = layout.apply {
        text.text = text.resources.getString(R.string.new_chat_message_from, message.author.name, message.content)
        amount.visibility = View.GONE
    }

    private fun bindMessage(message: Message) : NotificationItemLayout = layout.apply {
        text.text = text.resources.getString(R.string.new_message_from, message.author.name)
        amount.visibility = View.GONE
    }

    private fun bindFollowedBy(item: NotificationSmall) : NotificationItemLayout = layout.apply {
        text.text = text.resources.getString(R.string.now_follow_you, item.name)
        amount.visibility = View.GONE
    }

    private fun bindClappedBy(item: NotificationSmall) : NotificationItemLayout = layout.apply {
        text.text = text.resources.getString(R.string.cheered_by_one, item.name)
        amount.visibility = View.VISIBLE
        // A missing clap count is shown as 1.
        amount.text = formatAmount(item.claps ?: 1L)

    }

    fun bind(notification: NotificationFull?) {
        // A null item hides the row instead of showing old text.
        if (notification == null) {
            itemView.visibility = View.GONE
            return
        }
        itemView.visibility = View.VISIBLE

        // Only the reveal text uses this value. A revealed notification without messageV3 shows an
        // amount of 0.
        val revealPrice = notification.messageV3?.price ?: 0L
        // The first non-null field wins. A notification with both clappedBy and chat shows only
        // the clap text. If every field is null, the text keeps whatever the previous bind wrote.
        when {
            notification.clappedBy != null -> bindClappedBy(notification.clappedBy)
            notification.revealedBy != null -> bindRevealedBy(revealPrice, notification.revealedBy)
            notification.followedBy != null -> bindFollowedBy(notification.followedBy)
            notification.chat != null -> bindChat(notification.chat)
            notification.messageV3 != null -> bindMessage(notification.messageV3)
        }

        if (!notification.read) {
            BoldNormalText(layout.text)
        } else {
            RegularNormalSizedText(layout.text)
        }
        itemView.setOnClickListener {
            // Marks the notification as read even when clicks are disabled. Only the navigation
            // below depends on clickEnabled.
            notificationRepository.read(notification)

            if (!clickEnabled)
                return@setOnClickListener

            it.context.apply {
                // The order here differs from the display order above. A notification with both
                // revealedBy and messageV3 shows the reveal text, but a tap opens
                // ShowMessageActivity.
                val intent = when {
                    notification.followedBy != null -> intentFor<MainActivity>("PROFILE_ID" to notification.followedBy.id).apply {
                        action = "action.view.profile"
                    }
                    notification.messageV3 != null -> intentFor<ShowMessageActivity>(
                            "MESSAGE_ITEM" to messageAdapter.toJson(notification.messageV3)
                    )
                    else -> intentFor<MainActivity>("PROFILE_ID" to (notification.clappedBy?.id ?: notification.revealedBy?.id ?: notification.chat?.author?.id)).apply {
                        action = "action.view.profile"
                    }
                }
                startActivity(intent)
            }
        }
    }
}
