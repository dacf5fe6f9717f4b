package com.quavetro.quavetro.v2.storage.adapters

import com.quavetro.quavetro.v2.core.contract.Preference
import com.quavetro.quavetro.v2.core.contract.StringValue

/**
 * Stored as-is under "token", with no JSON encoding either way.
 */
class TokenAdapter(storage: Preference<String>) : StringValue<String?>("token", storage) {
    override fun serialize(value: String?) = value

    override fun deserialize(raw: String?) = raw

    // one token serves every call: the repositories ask for it under these names
    fun authToken() = get()

    fun sessionToken() = get()

    fun getToken() = get()
}
