// Stand-in for Fotoapparat 2.x (io.fotoapparat:fotoapparat), written from the app's callers (CameraScreen.kt):
// the picture and preview size selectors of a camera. The stand-in's pictures take the preview's size, so it
// keeps them without choosing from them.
package io.fotoapparat.configuration

import io.fotoapparat.selector.ResolutionSelector
import io.fotoapparat.selector.highestResolution

class CameraConfiguration(
    val pictureResolution: ResolutionSelector = highestResolution(),
    val previewResolution: ResolutionSelector = highestResolution()
)
