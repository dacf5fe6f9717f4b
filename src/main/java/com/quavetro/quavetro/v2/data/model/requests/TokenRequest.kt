/*
 * Wraps the device info string as the sole required value.
 */
package com.quavetro.quavetro.v2.data.model.requests

data class TokenRequest(
    val deviceInfo :String
                       )
