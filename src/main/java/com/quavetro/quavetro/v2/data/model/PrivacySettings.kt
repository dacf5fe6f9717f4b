/*
 * Moshi-serializable pair of privacy flags, allowFullname and allowUnknown, both required and
 * neither nullable.
 */
package com.quavetro.quavetro.v2.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PrivacySettings(
        val allowFullname: Boolean,
        val allowUnknown: Boolean
)
