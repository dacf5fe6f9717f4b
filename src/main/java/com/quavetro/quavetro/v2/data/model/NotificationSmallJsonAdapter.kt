/*
 * Converts NotificationSmall to and from a JSON object for Moshi. fromJson walks the object's
 * names once, matches each against a fixed option list by index, and passes the value to one of
 * three nullable type adapters. toJson writes the same six names in the same order. No property is
 * required, so an empty object {} yields a NotificationSmall with all six fields null.
 */
package com.quavetro.quavetro.v2.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class NotificationSmallJsonAdapter(moshi: Moshi) : JsonAdapter<NotificationSmall>() {
    /**
     * The order of names here fixes the indices in fromJson's when: claps is 0 and verified is 5.
     * Reordering or inserting a name must be matched there.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "claps", "followed", "id", "name", "photoUrl",
        "verified"
    )

    /**
     * Built from the boxed Long type so the adapter can accept and return null; the trailing name
     * only labels the lookup.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(
        Long::class.javaObjectType,
        emptySet(), "claps"
    )

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(
        Boolean::class.javaObjectType,
        emptySet(), "followed"
    )

    /**
     * One string adapter is shared by id, name and photoUrl.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(), "id"
    )

    override fun fromJson(reader: JsonReader): NotificationSmall {
        var claps: Long? = null
        var followed: Boolean? = null
        var id: String? = null
        var name: String? = null
        var photoUrl: String? = null
        var verified: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key that appears twice overwrites the earlier value, so the last occurrence wins.
            // A key that never appears leaves its variable null.
            when (reader.selectName(options)) {
                0 -> claps = nullableLongAdapter.fromJson(reader)
                1 -> followed = nullableBooleanAdapter.fromJson(reader)
                2 -> id = nullableStringAdapter.fromJson(reader)
                3 -> name = nullableStringAdapter.fromJson(reader)
                4 -> photoUrl = nullableStringAdapter.fromJson(reader)
                5 -> verified = nullableBooleanAdapter.fromJson(reader)
                -1 -> {
                    // Any name not in options is consumed together with its value, so the reader
                    // stays aligned on the next name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return NotificationSmall(
            claps = claps,
            followed = followed,
            id = id,
            name = name,
            photoUrl = photoUrl,
            verified = verified
        )
    }

    /**
     * Writes all six names. Whether a null value produces output depends on the writer's
     * serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: NotificationSmall?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("claps")
        nullableLongAdapter.toJson(writer, value_.claps)
        writer.name("followed")
        nullableBooleanAdapter.toJson(writer, value_.followed)
        writer.name("id")
        nullableStringAdapter.toJson(writer, value_.id)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("photoUrl")
        nullableStringAdapter.toJson(writer, value_.photoUrl)
        writer.name("verified")
        nullableBooleanAdapter.toJson(writer, value_.verified)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(NotificationSmall)"
}
