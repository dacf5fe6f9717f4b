/*
 * Holds one cell's x, y position and its value c.
 */
package com.quavetro.quavetro.v2.data.model.grid

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GridTile(
    val x: Int,
    val y: Int,
    val c: Int
)
