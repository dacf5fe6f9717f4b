/*
 * Moshi JSON model pairing an iidToken string with its transmited flag.
 */
package com.quavetro.quavetro.v2.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IIDHolder(
    val iidToken: String,
    val transmited: Boolean
)
