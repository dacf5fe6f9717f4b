/*
 * A user profile in which every property has a default, so Profile() is a complete value that
 * ProfileJsonAdapter copies from when JSON keys are absent.
 */
package com.quavetro.quavetro.v2.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Profile (
        val id: String = "",
        val name: String = "",
        val followed: Boolean = false,
        val photoUrl: String? = "",
        val verified: Boolean = false,
        val followersCount: Long = 0L,
        val followedCount: Long = 0L,
        val clapsCount: Long = 0L,
        val messagesCount: Long = 0L,
        val inviteUrl: String? = null,
        val ducks: Long? = null,
        val phone: String? = null,
        val newUser: Boolean? = null,
        val authToken: String? = null
)
