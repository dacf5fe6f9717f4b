// Stand-in for Fotoapparat 2.x (io.fotoapparat:fotoapparat), written from the app's callers (the take-photo
// step): the picture of one Fotoapparat.takePicture(); null when no camera was open.
package io.fotoapparat.result

class PhotoResult internal constructor(private val photo: BitmapPhoto?) {
    fun toBitmap(): PendingResult<BitmapPhoto> = PendingResult(photo)
}
