/*
 * Immutable record of one notification's user-facing fields, serialized with Moshi; every property
 * is nullable, so any of them may be absent from the JSON.
 */
package com.quavetro.quavetro.v2.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotificationSmall(val claps: Long?,
                             val followed: Boolean?,
                             val id: String?,
                             val name: String?,
                             val photoUrl: String?,
                             val verified: Boolean?
)
