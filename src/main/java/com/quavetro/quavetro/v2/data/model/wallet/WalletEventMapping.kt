/*
 * Holds raw wallet counters read from JSON and turns them into at most one WalletEventItem. toItem
 * tests the counters in a fixed priority, so a record with several positive counters yields only
 * the first match.
 */
package com.quavetro.quavetro.v2.data.model.wallet

import com.quavetro.quavetro.v2.data.types.PaymentEvent
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WalletEventMapping(
    val messageTitle: String?,
    val myMessage: Boolean,
    val spent: Long,
    val earned: Long,
    val freeDucks: Long,
    val claps: Long,
    val unlocks: Long
)

/**
 * Returns null when no branch matches, for example when freeDucks, claps and unlocks are all zero;
 * a null title becomes an empty description.
 */
fun WalletEventMapping.toItem(): WalletEventItem? {
    val description = messageTitle.orEmpty()

    return when {
        freeDucks > 0 -> {
            WalletEventItem(
                description = description,
                type = PaymentEvent.FREE,
                amount = 0,
                ducks = freeDucks
            )
        }
        // Spent is tested before earned: claps=2, spent=10, earned=5 gives YOUR_CLAPS with ducks
        // -10.
        claps > 0 && spent > 0 -> {
            WalletEventItem(
                description = description,
                type = PaymentEvent.YOUR_CLAPS,
                amount = claps,
                ducks = -1 * spent
            )
        }
        // Zero earned is accepted, so claps=3, spent=0, earned=0 still gives SOMEONE_CLAPS with
        // ducks 0.
        claps > 0 && earned >= 0 -> {
            WalletEventItem(
                description = description,
                type = PaymentEvent.SOMEONE_CLAPS,
                amount = claps,
                ducks = earned
            )
        }
        unlocks > 0 && spent > 0 -> {
            WalletEventItem(
                description = description,
                type = PaymentEvent.YOU_REVEALED,
                amount = unlocks,
                ducks = -1 * spent
            )
        }
        unlocks > 0 && earned >= 0 -> {
            WalletEventItem(
                description = description,
                type = PaymentEvent.SOMEONE_REVEALED,
                amount = unlocks,
                ducks = earned
            )
        }
        else -> null
    }
}
