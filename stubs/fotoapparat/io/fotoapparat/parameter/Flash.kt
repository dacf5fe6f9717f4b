// Stand-in for Fotoapparat 2.x (io.fotoapparat:fotoapparat), written from the app's callers (CameraScreen.kt,
// through the on()/off() selectors): a flash mode.
package io.fotoapparat.parameter

sealed class Flash {
    object Off : Flash()
    object On : Flash()
}
