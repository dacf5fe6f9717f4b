/*
 * Holds one wallet history row: its text, event kind, count and a signed duck total.
 */
package com.quavetro.quavetro.v2.data.model.wallet

import com.quavetro.quavetro.v2.data.types.PaymentEvent
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WalletEventItem(
    val description: String,
    val type: PaymentEvent,
    val amount: Long,
    val ducks: Long
)
