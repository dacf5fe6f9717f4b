package com.quavetro.quavetro.v2.data.model.wallet

/**
 * The wallet's earnings in ducks, read from JSON by Moshi's reflective adapter.
 */
data class WalletStats(
    val earningsSinceLastCheck: Long,
    val earningsInTheLast24h: Long,
    val allTimeEarnings: Long,
    val highestProfitMessage: Long,
    val highestProfitComment: Long
)
