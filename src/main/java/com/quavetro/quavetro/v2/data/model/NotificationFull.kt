/*
 * Carries one notification for Moshi, which the annotation routes to NotificationFullJsonAdapter;
 * id and read are required, and every other property may be null.
 */
package com.quavetro.quavetro.v2.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotificationFull(
    val id: String,
    val chat: ChatItem?,
    val messageV3: Message?,
    val clappedBy: NotificationSmall?,
    val clappedByCount: Long?,
    val followedBy: NotificationSmall?,
    val followedByCount: Long?,
    val revealedBy: NotificationSmall?,
    val revealedByCount: Long?,
    val read: Boolean,
)
