/*
 * Immutable Moshi JSON model of an ad: brand, click flag, price, optional website.
 */
package com.quavetro.quavetro.v2.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdsInfo(
    val brandName: String,
    val clicked: Boolean,
    val price: Long,
    val website: String?
)
