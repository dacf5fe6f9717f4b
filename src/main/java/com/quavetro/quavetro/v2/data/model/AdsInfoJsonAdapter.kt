/*
 * Converts AdsInfo to and from JSON objects with Moshi. fromJson reads keys in any order into
 * nullable locals, then builds AdsInfo once the object is closed, so an explicit null and a
 * missing key give different errors. toJson writes the four names in a fixed order, each value
 * going through an adapter that Moshi supplied at construction.
 */
package com.quavetro.quavetro.v2.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AdsInfoJsonAdapter(moshi: Moshi) : JsonAdapter<AdsInfo>() {
    /**
     * selectName returns 0..3 in this order, so reordering the names requires reordering the when
     * branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("brandName", "clicked", "price", "website")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "brandName")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "clicked")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "price")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "website")

    override fun fromJson(reader: JsonReader): AdsInfo {
        var brandName: String? = null
        var clicked: Boolean? = null
        var price: Long? = null
        var website: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> brandName = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'brandName' was null at ${reader.path}")
                1 -> clicked = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'clicked' was null at ${reader.path}")
                2 -> price = longAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'price' was null at ${reader.path}")
                // A JSON null is accepted here, and a repeated key simply overwrites the earlier
                // value.
                3 -> website = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value must be skipped too, or the next selectName would read it as a
                    // name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing-key checks run after endObject, so the error path names the object rather than
        // the field.
        return AdsInfo(
            brandName = brandName ?: throw JsonDataException("Required property 'brandName' missing at ${reader.path}"),
            clicked = clicked ?: throw JsonDataException("Required property 'clicked' missing at ${reader.path}"),
            price = price ?: throw JsonDataException("Required property 'price' missing at ${reader.path}"),
            website = website
        )
    }

    override fun toJson(writer: JsonWriter, value: AdsInfo?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("brandName")
        stringAdapter.toJson(writer, value.brandName)
        writer.name("clicked")
        booleanAdapter.toJson(writer, value.clicked)
        writer.name("price")
        longAdapter.toJson(writer, value.price)
        writer.name("website")
        // Moshi's writer drops a null website together with its name unless serializeNulls is
        // enabled.
        nullableStringAdapter.toJson(writer, value.website)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(AdsInfo)"
}
