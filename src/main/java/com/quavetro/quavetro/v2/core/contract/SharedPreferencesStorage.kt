/*
 * Stores strings in a private SharedPreferences file named by id, serving the Preference get and
 * write calls.
 */
package com.quavetro.quavetro.v2.core.contract

import android.content.Context
import android.content.SharedPreferences

/**
 * Wrapper for SharedPreferences
 * @param id the filename
 */
class SharedPreferencesStorage(
    context: Context,
    id: String
) : Preference<String> {

    override fun get(key: String) = getString(key)

    override fun write(key: String, value: String?) = putString(key, value)

    private val prefs: SharedPreferences = context.getSharedPreferences(id, Context.MODE_PRIVATE)

    fun getString(key: String) = prefs.getString(key, null)

    /**
     * apply saves to disk in the background; a null value removes the key.
     */
    fun putString(key: String, value: String?) = prefs.edit().apply { putString(key, value) }.apply()
}
