/*
 * Holds a grid's dimensions, tile size, density and occupied tiles, and can build the tiles from a
 * flat row-major cell table with coordinates relative to the centre cell.
 */
package com.quavetro.quavetro.v2.data.model.grid

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GridStructure(
    val cols: Int = 0,
    val rows: Int = 0,
    val width: Int = 0,
    val height: Int = 0,
    val tileSize: Int = 0,
    val density: Float = 0f,
    val tiles: MutableList<GridTile> = mutableListOf()
){
    // constructor for building structure from a flat grid table, centred on the middle cell; empty cells are skipped
    constructor(
        gridTable: IntArray,
        cols: Int,
        rows: Int,
        width: Int,
        height: Int,
        tileSize: Int,
        density: Float
    ) : this(cols, rows, width, height, tileSize, density){
        val centreColumn = (cols / 2)
        val centreRow = (rows / 2)

        // gridTable must hold at least cols * rows entries; with cols or rows 0 nothing is read.
        for (i in 0 until (cols * rows)) {
            val cell = gridTable[i]
            if (cell != 0) {
                // With cols 5 and rows 3 the centre is (2, 1), so index 7 maps to (0, 0).
                tiles.add(
                    GridTile(
                        x = (i % cols) - centreColumn,
                        y = (i / cols) - centreRow,
                        c = cell
                    )
                )
            }
        }
    }

    fun missingData(): Boolean{
        return cols == 0 || rows == 0 || width == 0 || height == 0 || tileSize == 0 || density == 0f || tiles.isEmpty()
    }
}
