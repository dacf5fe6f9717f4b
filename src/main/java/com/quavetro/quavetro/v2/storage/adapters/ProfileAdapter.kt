/*
 * Converts Profile to and from Moshi JSON text for a StringValue named profile over a string
 * Preference.
 */
package com.quavetro.quavetro.v2.storage.adapters

import com.quavetro.quavetro.v2.core.contract.Preference
import com.quavetro.quavetro.v2.core.contract.StringValue
import com.quavetro.quavetro.v2.data.model.Profile
import com.squareup.moshi.JsonAdapter

class ProfileAdapter(storage: Preference<String>, private val adapter: JsonAdapter<Profile>) : StringValue<Profile?>("profile", storage) {
    /**
     * A null profile serializes to null, not to the JSON text null.
     */
    override fun serialize(value: Profile?) = value?.let { adapter.toJson(it) }

    override fun deserialize(raw: String?) = raw?.let { adapter.fromJson(it) }
}
