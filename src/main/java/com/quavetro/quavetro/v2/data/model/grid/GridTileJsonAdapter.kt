/*
 * Converts GridTile to and from a JSON object with keys x, y and c, all read and written through
 * one Int adapter. Unlike the GridStructure adapter it has no defaults: every key must be present
 * and non-null, or fromJson throws JsonDataException.
 */
package com.quavetro.quavetro.v2.data.model.grid

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class GridTileJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GridTile>() {
  private val options: JsonReader.Options = JsonReader.Options.of("x", "y", "c")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "x")

  override fun toString(): String = "GeneratedJsonAdapter(GridTile)"

  override fun fromJson(reader: JsonReader): GridTile {
    var x: Int? = null
    var y: Int? = null
    var c: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName yields 0, 1 or 2 for x, y and c in options order, and -1 for any other key,
      // whose value is skipped.
      when (reader.selectName(options)) {
        0 -> x = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'x' was null at ${reader.path}")
        1 -> y = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'y' was null at ${reader.path}")
        2 -> c = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'c' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An object such as {"x":1,"y":2} fails here with the missing 'c' error, after the whole
    // object has been consumed.
    return GridTile(
        x = x ?: throw JsonDataException("Required property 'x' missing at ${reader.path}"),
        y = y ?: throw JsonDataException("Required property 'y' missing at ${reader.path}"),
        c = c ?: throw JsonDataException("Required property 'c' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: GridTile?) {
    // Null values throw instead of emitting JSON null.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("x")
    intAdapter.toJson(writer, value.x)
    writer.name("y")
    intAdapter.toJson(writer, value.y)
    writer.name("c")
    intAdapter.toJson(writer, value.c)
    writer.endObject()
  }
}
