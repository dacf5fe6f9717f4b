// Stand-in for Fotoapparat 2.x (io.fotoapparat:fotoapparat), written from the app's callers (CameraScreen.kt):
// the preview view. A plain FrameLayout: the stand-in has no camera picture to show in it.
package io.fotoapparat.view

import android.content.Context
import android.widget.FrameLayout

class CameraView(context: Context) : FrameLayout(context)
