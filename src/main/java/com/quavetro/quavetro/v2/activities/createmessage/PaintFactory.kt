/*
 * Builds Paint objects from a style, colour, alpha and stroke width, with black as the default
 * colour.
 */
package com.quavetro.quavetro.v2.activities.createmessage

import android.graphics.Color
import android.graphics.Paint

object PaintFactory {

    fun createPaint(style: Paint.Style, alpha: Int, strokeWidth: Float) =
        createPaint(style, Color.BLACK, alpha, strokeWidth)

    fun createPaint(style: Paint.Style, color: Int, alpha: Int, strokeWidth: Float) =
        Paint().also { p ->
            p.style = style
            p.strokeWidth = strokeWidth
            p.color = color
            // Must follow color, because setting color also replaces the alpha channel.
            p.alpha = alpha
        }

}
