/*
 * Moshi-serializable payment result: ducks is a required string and verificationErrorCode is
 * optional.
 */
package com.quavetro.quavetro.v2.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PaymentResponse(val ducks: String, val verificationErrorCode: String?)
