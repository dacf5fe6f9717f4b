/*
 * Converts ImageAttachment values to and from a JSON object with the keys "imageWidth" and
 * "imageHeight", using one Int adapter for both keys. Unknown keys are skipped, and a repeated key
 * keeps its last value. A null or absent dimension raises JsonDataException.
 */
package com.quavetro.quavetro.v2.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ImageAttachmentJsonAdapter(moshi: Moshi) : JsonAdapter<ImageAttachment>() {
    private val options: JsonReader.Options = JsonReader.Options.of("imageWidth", "imageHeight")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "imageWidth")

    override fun toString(): String = "GeneratedJsonAdapter(ImageAttachment)"

    override fun fromJson(reader: JsonReader): ImageAttachment {
        var imageWidth: Int? = null
        var imageHeight: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> imageWidth = intAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'imageWidth' was null at ${reader.path}")
                1 -> imageHeight = intAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'imageHeight' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The name is consumed first so that skipValue drops the whole value, nested
                    // objects or arrays included, and the reader is left at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"imageWidth":640} ends the loop with imageHeight still null, so the
        // missing-property error for "imageHeight" is thrown here.
        return ImageAttachment(
                imageWidth ?: throw JsonDataException("Required property 'imageWidth' missing at ${reader.path}"),
                imageHeight ?: throw JsonDataException("Required property 'imageHeight' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: ImageAttachment?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("imageWidth")
        intAdapter.toJson(writer, value.imageWidth)
        writer.name("imageHeight")
        intAdapter.toJson(writer, value.imageHeight)
        writer.endObject()
    }
}
