package com.quavetro.quavetro.v2.storage.local

import com.quavetro.quavetro.v2.storage.adapters.ProfileAdapter

/**
 * The signed-in user's stored profile ("profile" key), as the main screen reads it.
 */
class ProfileStorage(private val adapter: ProfileAdapter) {

    fun profile() = adapter.get()
}
