/*
 * Describes one message: its author, body, counters, lock and price state and share URLs, plus
 * optional recipients, grid, ads and notifications, all mapped from JSON by Moshi.
 */
package com.quavetro.quavetro.v2.data.model

import com.quavetro.quavetro.v2.data.model.grid.GridStructure
import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * Only recipients, grid and advertisment have defaults, and advertisment is the one property that
 * can be reassigned after construction.
 */
@JsonClass(generateAdapter = true)
data class Message(
    val id: String,
    val createdAt: Date,
    val body: String,
    val author: Profile,
    val bookmarked: Boolean,
    val direct: Boolean,
    val chatBlocked: Boolean,
    val chatsCount: Long,
    val inviteUrl: String,
    val lastComment: String?,
    val locked: Boolean,
    val owner: Boolean,
    val price: Long,
    val `public`: Boolean,
    val recipients: List<Profile>? = null,
    val type: String,
    val shareUrl: String,
    val textPosition: Float,
    val unlocksCount: Long,
    val votesCount: Long,
    val grid: GridStructure? = null,
    var advertisment: AdsInfo? = null,
    val notifications: List<NotificationFull>?
) {

}
