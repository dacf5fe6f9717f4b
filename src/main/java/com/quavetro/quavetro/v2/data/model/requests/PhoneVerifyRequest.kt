/*
 * Holds the single phone number value to be verified.
 */
package com.quavetro.quavetro.v2.data.model.requests

data class PhoneVerifyRequest(
    val phone: String
)
