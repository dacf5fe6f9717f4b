// Stand-in for Fotoapparat 2.x (io.fotoapparat:fotoapparat), written from the app's callers (CameraScreen.kt,
// through the back()/front() selectors): a camera's lens.
package io.fotoapparat.characteristic

sealed class LensPosition {
    object Front : LensPosition()
    object Back : LensPosition()
}
