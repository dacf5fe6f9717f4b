/*
 * Immutable value pairing a payment id with a product id.
 */
package com.quavetro.quavetro.v2.data.model.requests

data class PaymentRequest(
    val paymentId: String, val productId: String
)
