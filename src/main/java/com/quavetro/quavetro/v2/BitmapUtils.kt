/*
 * Creates bitmaps that return null instead of throwing OutOfMemoryError, and recycles bitmaps
 * while accepting null.
 */
package com.quavetro.quavetro.v2

import android.graphics.Bitmap

object BitmapUtils {

    fun createBitmap(width: Int, height: Int, config: Bitmap.Config): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            bitmap = Bitmap.createBitmap(width, height, config)
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        }
        return bitmap
    }

    fun recycleBitmap(bitmap: Bitmap?) = bitmap?.recycle()
}
