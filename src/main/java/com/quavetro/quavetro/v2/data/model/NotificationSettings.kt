/*
 * Stores six required notification switches, the mute flags and vibrate, decoded by
 * NotificationSettingsJsonAdapter.
 */
package com.quavetro.quavetro.v2.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotificationSettings(
    val muteClaps: Boolean,
    val muteComments: Boolean,
    val mutePublic: Boolean,
    val mutePush: Boolean,
    val muteReveals: Boolean,
    val vibrate: Boolean,
)
