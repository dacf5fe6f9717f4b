// Coordinate helpers for PixelateHandler's text overlay bounds: a view's place on the screen, and a
// rectangle of an image view mapped into the pixels of the bitmap it shows.
package com.quavetro.quavetro.v2.activities.createmessage

import android.graphics.Matrix
import android.view.View
import android.widget.ImageView

/** The view's top-left corner on the screen: [x, y]. */
fun getScreenLocation(view: View): IntArray = IntArray(2).also { view.getLocationOnScreen(it) }

/**
 * Maps the rectangle (x, y, w, h), given in the image view's coordinates, through the inverse of its
 * image matrix into the shown bitmap's pixels: [x, y, w, h, padH, pw], the lengths scaled alike.
 */
fun mapToImageCoordinates(img: ImageView, x: Float, y: Float, w: Float, h: Float, padH: Float, pw: Float): FloatArray {
    val inverse = Matrix().also { img.imageMatrix.invert(it) }
    val corners = floatArrayOf(x, y, x + w, y + h)
    inverse.mapPoints(corners)
    val scale = inverse.mapRadius(1f)
    return floatArrayOf(corners[0], corners[1], corners[2] - corners[0], corners[3] - corners[1], padH * scale, pw * scale)
}
