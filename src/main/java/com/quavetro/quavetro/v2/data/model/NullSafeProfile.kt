/*
 * Open, Moshi-serializable profile record. followed and verified are required non-null flags,
 * while phone and authToken default to null when construction omits them.
 */
package com.quavetro.quavetro.v2.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class NullSafeProfile(
        val id: String?,
        val name: String?,
        val followed: Boolean,
        val photoUrl: String?,
        val verified: Boolean,
        val followersCount: Long?,
        val messagesCount: Long?,
        val clapsCount: Long?,
        val inviteUrl: String?,
        val ducks: Long?,
        val phone: String? = null,
        val authToken: String? = null
)
