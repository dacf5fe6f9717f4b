/*
 * Converts IIDHolder values to and from a JSON object with the keys "iidToken" and "transmited"
 * using Moshi. Reading goes through the object key by key, keeps the last value seen for each
 * known key and skips any other key. The holder is built only after the object closes, so both
 * keys are required and neither may be null. Writing emits both keys in the same order and rejects
 * a null holder.
 */
package com.quavetro.quavetro.v2.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class IIDHolderJsonAdapter(moshi: Moshi) : JsonAdapter<IIDHolder>() {
    /**
     * The position of each name is what selectName returns, so 0 is "iidToken" and 1 is
     * "transmited"; reordering this list would break the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("iidToken", "transmited")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "iidToken")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
            "transmited")

    override fun toString(): String = "GeneratedJsonAdapter(IIDHolder)"

    override fun fromJson(reader: JsonReader): IIDHolder {
        var iidToken: String? = null
        var transmited: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> iidToken = stringAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'iidToken' was null at ${reader.path}")
                1 -> transmited = booleanAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'transmited' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This check runs after endObject, so {"iidToken":"a"} fails here with a missing
        // "transmited" error rather than inside the loop.
        return IIDHolder(
                iidToken ?: throw JsonDataException("Required property 'iidToken' missing at ${reader.path}"),
                transmited ?: throw JsonDataException("Required property 'transmited' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: IIDHolder?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("iidToken")
        stringAdapter.toJson(writer, value.iidToken)
        writer.name("transmited")
        booleanAdapter.toJson(writer, value.transmited)
        writer.endObject()
    }
}
