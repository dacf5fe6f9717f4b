package com.quavetro.quavetro.v2.data.types

/**
 * Recipient entries that stand for a group of people; the id is sent in place of a user id.
 */
enum class SpecialItem(val id: String) {
    MY_FOLLOWERS("followers")
}
