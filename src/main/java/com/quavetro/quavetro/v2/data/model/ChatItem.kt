/*
 * Immutable chat message model for Moshi: ids, owner flag, text, author Profile, optional
 * ImageAttachment, Date.
 */
package com.quavetro.quavetro.v2.data.model

import com.squareup.moshi.JsonClass

import java.util.Date

@JsonClass(generateAdapter = true)
data class ChatItem(
    val messageId: String,
    val chatMessageId: String,
    val owner: Boolean,
    val content: String,
    val author: Profile,
    val image: ImageAttachment?,
    val date: Date
)
