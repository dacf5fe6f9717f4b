/*
 * Converts between PrivacySettings and a JSON object holding the two boolean keys allowFullname
 * and allowUnknown, using one boolean adapter from Moshi for both. Reading matches each key to an
 * index in a prebuilt options table and skips unknown keys. A null or absent key fails with
 * JsonDataException. Writing emits both keys in a fixed order.
 */
package com.quavetro.quavetro.v2.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PrivacySettingsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PrivacySettings>() {
  /**
   * selectName returns 0 for allowFullname and 1 for allowUnknown, matching the when branches
   * below, or -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("allowFullname",
      "allowUnknown")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "allowFullname")

  override fun fromJson(reader: JsonReader): PrivacySettings {
    var allowFullname: Boolean? = null
    var allowUnknown: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> allowFullname = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'allowFullname' was null at ${reader.path}")
        1 -> allowUnknown = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'allowUnknown' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared leaves its local null and is reported here as missing; an explicit
    // JSON null has already failed inside the loop.
    return PrivacySettings(
        allowFullname = allowFullname ?: throw JsonDataException(
            "Required property 'allowFullname' missing at ${reader.path}"),
        allowUnknown = allowUnknown ?: throw JsonDataException(
            "Required property 'allowUnknown' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: PrivacySettings?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("allowFullname")
    booleanAdapter.toJson(writer, value.allowFullname)
    writer.name("allowUnknown")
    booleanAdapter.toJson(writer, value.allowUnknown)
    writer.endObject()
  }

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("PrivacySettings").append(')') }
}
