// Stand-in for Fotoapparat 2.x (io.fotoapparat:fotoapparat), written from the app's callers (the take-photo
// step): a picture taken, as a bitmap, and how far it must be turned to stand upright.
package io.fotoapparat.result

import android.graphics.Bitmap

data class BitmapPhoto(@JvmField val bitmap: Bitmap, @JvmField val rotationDegrees: Int)
