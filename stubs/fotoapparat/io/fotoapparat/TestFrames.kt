// Stand-in for Fotoapparat 2.x (io.fotoapparat:fotoapparat), written from the app's callers: NOT a library
// member. The one test hook: a test (or the app's start settings) gives the frame that the next
// Fotoapparat.takePicture() on an open camera returns. No app code calls it.
package io.fotoapparat

import android.graphics.Bitmap

object TestFrames {
    private var next: Bitmap? = null

    /** The next picture taken is this bitmap; null takes back a frame given before and not yet used. */
    @JvmStatic
    @Synchronized
    fun setNextFrame(bitmap: Bitmap?) {
        next = bitmap
    }

    @Synchronized
    internal fun takeNextFrame(): Bitmap? = next.also { next = null }
}
