package com.quavetro.quavetro.v2.data.types

/**
 * Recipient entries that stand for a group of people; the id tells them apart from user ids in the list.
 */
enum class SpecialItem(val id: String) {
    MY_FOLLOWERS("followers")
}
