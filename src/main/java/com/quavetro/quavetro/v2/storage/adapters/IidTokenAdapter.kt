/*
 * Converts IIDHolder to and from Moshi JSON text for a StringValue named iidToken over a string
 * Preference.
 */
package com.quavetro.quavetro.v2.storage.adapters

import com.quavetro.quavetro.v2.core.contract.Preference
import com.quavetro.quavetro.v2.core.contract.StringValue
import com.quavetro.quavetro.v2.data.model.IIDHolder
import com.squareup.moshi.JsonAdapter

class IidTokenAdapter(storage: Preference<String>, private val adapter: JsonAdapter<IIDHolder>) : StringValue<IIDHolder?>("iidToken", storage) {
    override fun serialize(value: IIDHolder?) = value?.let { adapter.toJson(it) }

    /**
     * Null text yields null without calling Moshi.
     */
    override fun deserialize(raw: String?) = raw?.let { adapter.fromJson(it) }
}
