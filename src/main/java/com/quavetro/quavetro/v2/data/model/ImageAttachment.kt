/*
 * Holds an image attachment's width and height as integers.
 */
package com.quavetro.quavetro.v2.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ImageAttachment(
    val imageWidth: Int,
    val imageHeight: Int
)
