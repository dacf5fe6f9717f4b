/*
 * Converts NotificationSettings to and from JSON with Moshi, using one boolean delegate for all
 * six properties. fromJson collects each flag into a nullable local and constructs the settings
 * after the closing brace. Every flag is required: a null value fails as it is read, and an absent
 * one fails during construction.
 */
package com.quavetro.quavetro.v2.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class NotificationSettingsJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<NotificationSettings>() {
  /**
   * Indices 0 to 5 here are the case numbers in fromJson, so this list and the when branches must
   * change together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("muteClaps", "muteComments",
      "mutePublic", "mutePush", "muteReveals", "vibrate")

  /**
   * The primitive boolean type fits because no flag is nullable; this one delegate reads and
   * writes all six, not only muteClaps.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "muteClaps")

  override fun fromJson(reader: JsonReader): NotificationSettings {
    // A local still null after the loop means its key was absent, since a JSON null already throws
    // inside the loop.
    var muteClaps: Boolean? = null
    var muteComments: Boolean? = null
    var mutePublic: Boolean? = null
    var mutePush: Boolean? = null
    var muteReveals: Boolean? = null
    var vibrate: Boolean? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> muteClaps = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'muteClaps' was null at ${reader.path}")
        1 -> muteComments = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'muteComments' was null at ${reader.path}")
        2 -> mutePublic = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'mutePublic' was null at ${reader.path}")
        3 -> mutePush = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'mutePush' was null at ${reader.path}")
        4 -> muteReveals = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'muteReveals' was null at ${reader.path}")
        5 -> vibrate = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'vibrate' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the value after the name keeps the reader on the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // Missing flags are reported in argument order: {"muteClaps":true} fails on muteComments
    // first.
    return NotificationSettings(
        muteClaps = muteClaps ?: throw JsonDataException(
            "Required property 'muteClaps' missing at ${reader.path}"),
        muteComments = muteComments ?: throw JsonDataException(
            "Required property 'muteComments' missing at ${reader.path}"),
        mutePublic = mutePublic ?: throw JsonDataException(
            "Required property 'mutePublic' missing at ${reader.path}"),
        mutePush = mutePush ?: throw JsonDataException(
            "Required property 'mutePush' missing at ${reader.path}"),
        muteReveals = muteReveals ?: throw JsonDataException(
            "Required property 'muteReveals' missing at ${reader.path}"),
        vibrate = vibrate ?: throw JsonDataException(
            "Required property 'vibrate' missing at ${reader.path}")
    )
  }

  /**
   * Rejects a null root and writes every flag, so each output object carries all six keys, false
   * ones included.
   */
  override fun toJson(writer: JsonWriter, value: NotificationSettings?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("muteClaps")
    booleanAdapter.toJson(writer, value.muteClaps)
    writer.name("muteComments")
    booleanAdapter.toJson(writer, value.muteComments)
    writer.name("mutePublic")
    booleanAdapter.toJson(writer, value.mutePublic)
    writer.name("mutePush")
    booleanAdapter.toJson(writer, value.mutePush)
    writer.name("muteReveals")
    booleanAdapter.toJson(writer, value.muteReveals)
    writer.name("vibrate")
    booleanAdapter.toJson(writer, value.vibrate)
    writer.endObject()
  }

  /**
   * The 49 is only a capacity hint; "GeneratedJsonAdapter(NotificationSettings)" is 42 characters.
   */
  override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("NotificationSettings").append(')') }
}
