// Stand-in for Fotoapparat 2.x (io.fotoapparat:fotoapparat), written from the app's callers
// (activities/createmessage/CameraScreen.kt, and the take-photo step of the create-message screen).
// It opens no camera and invents no picture. The lenses are the device's (android.hardware.Camera's camera
// list: facing front -> Front, else Back). start() opens the selected lens when the app holds the CAMERA
// permission; takePicture() on an open camera hands the app the frame a test gave with TestFrames.setNextFrame,
// otherwise a plain black frame of the preview's size (the CameraView's size, or the display's while it is not
// laid out). With no open camera the result is null. Results are delivered on the main looper.
@file:Suppress("DEPRECATION") // android.hardware.Camera: the camera API Fotoapparat 2.x reads

package io.fotoapparat

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Camera
import android.os.Process
import io.fotoapparat.characteristic.LensPosition
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.configuration.UpdateConfiguration
import io.fotoapparat.result.BitmapPhoto
import io.fotoapparat.result.PhotoResult
import io.fotoapparat.selector.FlashSelector
import io.fotoapparat.selector.LensPositionSelector
import io.fotoapparat.selector.back
import io.fotoapparat.selector.firstAvailable
import io.fotoapparat.selector.front
import io.fotoapparat.selector.off
import io.fotoapparat.view.CameraView

class Fotoapparat(
    private val context: Context,
    private val view: CameraView,
    lensPosition: LensPositionSelector = firstAvailable(back(), front()),
    cameraConfiguration: CameraConfiguration = CameraConfiguration()
) {
    private var lensSelector: LensPositionSelector = lensPosition
    private var configuration: CameraConfiguration = cameraConfiguration
    private var flashMode: FlashSelector = off()

    /** The lens in use while started; null while stopped or when no lens was found or allowed. */
    private var openLens: LensPosition? = null
    private var started = false

    fun start() {
        started = true
        openLens = selectLens()
    }

    fun stop() {
        started = false
        openLens = null
    }

    fun isAvailable(selector: LensPositionSelector): Boolean = deviceLenses().selector() != null

    fun switchTo(lensPosition: LensPositionSelector, cameraConfiguration: CameraConfiguration) {
        lensSelector = lensPosition
        configuration = cameraConfiguration
        if (started) openLens = selectLens()
    }

    fun updateConfiguration(newConfiguration: UpdateConfiguration) {
        newConfiguration.flashMode?.let { flashMode = it }
    }

    fun takePicture(): PhotoResult {
        val photo = if (openLens == null) null else BitmapPhoto(TestFrames.takeNextFrame() ?: plainFrame(), 0)
        return PhotoResult(photo)
    }

    private fun selectLens(): LensPosition? {
        val granted = context.checkPermission(Manifest.permission.CAMERA, Process.myPid(), Process.myUid()) ==
                PackageManager.PERMISSION_GRANTED
        return if (granted) deviceLenses().lensSelector() else null
    }

    private fun deviceLenses(): List<LensPosition> = (0 until Camera.getNumberOfCameras()).map { id ->
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(id, info)
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) LensPosition.Front else LensPosition.Back
    }

    private fun plainFrame(): Bitmap {
        val metrics = context.resources.displayMetrics
        val width = if (view.width > 0) view.width else metrics.widthPixels
        val height = if (view.height > 0) view.height else metrics.heightPixels
        return Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            .apply { eraseColor(Color.BLACK) }
    }
}
