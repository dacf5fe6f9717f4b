/*
 * Converts GridStructure to and from a JSON object with keys cols, rows, width, height, tileSize,
 * density and tiles, passing the numbers to Moshi's primitive adapters and the tile list to a list
 * adapter for GridTile. fromJson collects each field into a nullable local, then fills absent ones
 * from GridStructure's defaults, so partial objects are accepted while explicit nulls are
 * rejected. toJson always writes all seven keys.
 */
package com.quavetro.quavetro.v2.data.model.grid

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class GridStructureJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GridStructure>() {
  /**
   * The index of each name here is the branch number selectName returns in fromJson, so this order
   * must stay in step with the when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("cols", "rows", "width",
      "height", "tileSize", "density", "tiles")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "cols")

  private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.javaPrimitiveType,
      emptySet(), "density")

  private val mutableListOfGridTileAdapter: JsonAdapter<MutableList<GridTile>> =
      moshi.adapter(Types.newParameterizedType(MutableList::class.java, GridTile::class.java),
      emptySet(), "tiles")

  override fun toString(): String = "GeneratedJsonAdapter(GridStructure)"

  override fun fromJson(reader: JsonReader): GridStructure {
    var cols: Int? = null
    var rows: Int? = null
    var width: Int? = null
    var height: Int? = null
    var tileSize: Int? = null
    var density: Float? = null
    var tiles: MutableList<GridTile>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A key seen twice is read both times and the later value wins.
      when (reader.selectName(options)) {
        0 -> cols = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'cols' was null at ${reader.path}")
        1 -> rows = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'rows' was null at ${reader.path}")
        2 -> width = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'width' was null at ${reader.path}")
        3 -> height = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'height' was null at ${reader.path}")
        4 -> tileSize = intAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'tileSize' was null at ${reader.path}")
        5 -> density = floatAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'density' was null at ${reader.path}")
        6 -> tiles = mutableListOfGridTileAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'tiles' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes the unknown value so the next hasNext and selectName start at the
          // following key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing keys take GridStructure defaults: {"cols":3} yields cols 3, every other number 0 and
    // an empty tile list, which missingData then flags.
    val result = GridStructure()
    return result.copy(
        cols = cols ?: result.cols,
        rows = rows ?: result.rows,
        width = width ?: result.width,
        height = height ?: result.height,
        tileSize = tileSize ?: result.tileSize,
        density = density ?: result.density,
        tiles = tiles ?: result.tiles
    )
  }

  override fun toJson(writer: JsonWriter, value: GridStructure?) {
    // Null input is refused here rather than written as JSON null.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in the same order as options, whatever order the input had.
    writer.beginObject()
    writer.name("cols")
    intAdapter.toJson(writer, value.cols)
    writer.name("rows")
    intAdapter.toJson(writer, value.rows)
    writer.name("width")
    intAdapter.toJson(writer, value.width)
    writer.name("height")
    intAdapter.toJson(writer, value.height)
    writer.name("tileSize")
    intAdapter.toJson(writer, value.tileSize)
    writer.name("density")
    floatAdapter.toJson(writer, value.density)
    writer.name("tiles")
    mutableListOfGridTileAdapter.toJson(writer, value.tiles)
    writer.endObject()
  }
}
