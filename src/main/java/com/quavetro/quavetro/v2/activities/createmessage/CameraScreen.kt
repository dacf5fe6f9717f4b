/*
 * Builds the camera screen's view tree with Anko inside a CoordinatorLayout, showing either a
 * Fotoapparat camera preview with capture controls or a centered camera-permission prompt,
 * depending on the constructor flag. createView delegates to the cameraLayout extension, which
 * assigns the lateinit fields while it builds views, so createView must run before any of them are
 * read. Only the fields belonging to the chosen branch get assigned. The flip and flash buttons
 * keep their state in frontCamera and flashOn and push changes straight to the camera. Nothing
 * here starts or stops the camera.
 */
package com.quavetro.quavetro.v2.activities.createmessage

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.styles.BoldPaddedCapsText
import com.quavetro.quavetro.v2.styles.SemiBoldNormalP1Text
import com.quavetro.quavetro.v2.ui.ViewFactory
import io.fotoapparat.Fotoapparat
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.configuration.UpdateConfiguration
import io.fotoapparat.selector.back
import io.fotoapparat.selector.firstAvailable
import io.fotoapparat.selector.front
import io.fotoapparat.selector.highestResolution
import io.fotoapparat.selector.off
import io.fotoapparat.selector.on
import io.fotoapparat.selector.wideRatio
import io.fotoapparat.view.CameraView
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.button
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.design.coordinatorLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

/**
 * The permission flag is fixed for the instance's lifetime, so a new instance is needed to switch
 * between the prompt and the camera layout.
 */
class CameraScreen(private val permissionGranted: Boolean) : ViewFactory<View> {

    /**
     * Assigned only when permission is granted; reading it otherwise throws
     * UninitializedPropertyAccessException.
     */
    lateinit var camera: Fotoapparat
    /**
     * Assigned only in the granted branch, like camera and cameraRollButton.
     */
    lateinit var takePhotoButton: ImageButton
    lateinit var cameraRollButton: ImageButton
    /**
     * Assigned in both branches, so it is the one control that is always readable after
     * createView.
     */
    lateinit var exitButton: ImageButton

    /**
     * Assigned only when permission is missing, the opposite case from camera.
     */
    lateinit var grantPermissionButton: Button

    /**
     * Tracks which lens the flip button last selected; cameraLayout overwrites it from back-camera
     * availability.
     */
    private var frontCamera = false
    /**
     * Starts false, so the first tap on the flash button turns flash on.
     */
    private var flashOn = false

    /**
     * The same object is reused on lens switches, so every lens picks its picture size with the
     * closest-resolution selector limited to wide ratios, and its preview size at the highest wide
     * resolution.
     */
    private val cameraConfiguration = CameraConfiguration(
            pictureResolution = wideRatio(getClosestResolutionSelector()),
            previewResolution = wideRatio(highestResolution())
    )

    override fun createView(context: Context): View = context.cameraLayout()

    /**
     * Children are added in order, so the full-size camera view goes in first and the controls
     * added later sit above it.
     */
    fun Context.cameraLayout(): CoordinatorLayout = coordinatorLayout(R.style.CameraTheme) {
        id = View.generateViewId()

        val cameraView = ankoView({ CameraView(it) }, theme = 0) {
            id = View.generateViewId()
        }.lparams(matchParent, matchParent)

        if (permissionGranted) {
            // firstAvailable tries the back lens first and falls back to the front lens.
            camera = Fotoapparat(
                    context = context,
                    view = cameraView,
                    cameraConfiguration = cameraConfiguration,
                    lensPosition = firstAvailable(back(), front())
            )
        }

        if (!permissionGranted) {
            linearLayout {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER

                imageView {
                    imageResource = R.drawable.ic_phone_camera
                }.lparams(context.dip(64), context.dip(64))

                textView {
                    SemiBoldNormalP1Text(this)
                    gravity = Gravity.CENTER
                    textColorResource = R.color.white
                    setText(R.string.no_permission_camera)
                }.lparams(wrapContent, wrapContent) {
                    setMargins(
                            context.dip(80),
                            context.dip(16),
                            context.dip(80),
                            context.dip(32)
                    )
                }

                // No click listener is attached here.
                grantPermissionButton = button {
                    backgroundResource = R.drawable.bg_button_rounded_transparent_white

                    BoldPaddedCapsText(this)
                    textColorResource = R.color.white

                    setText(R.string.grant_permission)
                }.lparams(context.dip(200), context.dip(48)) {
                    topMargin = context.dip(32)
                }
            }.lparams(matchParent, matchParent) {
                gravity = Gravity.CENTER
            }
        }

        // Sits at the top-left and is built whether or not permission was granted.
        exitButton = imageButton {
            id = View.generateViewId()

            val typedValue = TypedValue()
            // Resolves the theme's borderless ripple drawable; the true argument follows
            // references so resourceId holds a usable drawable id.
            context.theme.resolveAttribute(R.attr.selectableItemBackgroundBorderless, typedValue, true)

            backgroundResource = typedValue.resourceId

            elevation = 8f
            scaleType = ImageView.ScaleType.FIT_CENTER
            padding = 0
            adjustViewBounds = true
            imageResource = R.drawable.ic_exit_white
        }.lparams(context.dip(40), context.dip(40)) {
            gravity = Gravity.START or Gravity.TOP
            margin = context.dip(8)
        }

        if (permissionGranted) {
            // An 88dp button placed at the bottom center.
            takePhotoButton = imageButton {
                id = View.generateViewId()

                val typedValue = TypedValue()
                context.theme.resolveAttribute(R.attr.selectableItemBackgroundBorderless, typedValue, true)

                backgroundResource = typedValue.resourceId

                elevation = 8f
                scaleType = ImageView.ScaleType.FIT_CENTER
                padding = 0
                adjustViewBounds = true
                imageResource = R.drawable.ic_take_photo
            }.lparams(context.dip(88), context.dip(88)) {
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
                margin = context.dip(8)
            }

            cameraRollButton = imageButton {
                id = View.generateViewId()

                val typedValue = TypedValue()
                context.theme.resolveAttribute(R.attr.selectableItemBackgroundBorderless, typedValue, true)

                backgroundResource = typedValue.resourceId

                elevation = 8f
                scaleType = ImageView.ScaleType.FIT_CENTER
                padding = 0
                adjustViewBounds = true
                imageResource = R.drawable.ic_camera_roll
            }.lparams(context.dip(40), context.dip(40)) {
                gravity = Gravity.START or Gravity.BOTTOM
                margin = context.dip(8)
            }

            linearLayout {
                // This relies on camera having been assigned above, which holds because both
                // blocks depend on the same flag.
                val hasFrontCamera = camera.isAvailable(front())
                // Starts on the front camera when no back camera is available
                frontCamera = !camera.isAvailable(back())

                // The flip button is added only when the device has a front lens.
                if (hasFrontCamera) {
                    imageButton {
                        id = View.generateViewId()

                        val typedValue = TypedValue()
                        context.theme.resolveAttribute(R.attr.selectableItemBackgroundBorderless, typedValue, true)

                        backgroundResource = typedValue.resourceId

                        elevation = 8f
                        scaleType = ImageView.ScaleType.FIT_CENTER
                        padding = 0
                        adjustViewBounds = true

                        setOnClickListener {
                            // isPermissionGranted just returns the constructor flag, which is
                            // always true inside this branch.
                            if (isPermissionGranted()) {
                                frontCamera = frontCamera.not()

                                val lens = if (frontCamera) front() else back()

                                // Passing the shared configuration keeps the resolution selectors
                                // the same on the new lens.
                                camera.switchTo(lens, cameraConfiguration)
                            }
                        }
                        imageResource = R.drawable.ic_flip
                    }.lparams(context.dip(40), context.dip(40)) {
                        margin = context.dip(8)
                    }
                }

                imageButton {
                    id = View.generateViewId()

                    val typedValue = TypedValue()
                    context.theme.resolveAttribute(R.attr.selectableItemBackgroundBorderless, typedValue, true)

                    backgroundResource = typedValue.resourceId

                    elevation = 8f
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    padding = 0
                    adjustViewBounds = true
                    setOnClickListener {
                        if (isPermissionGranted()) {
                            // Example: flashOn false becomes true, so the update carries on(); a
                            // second tap sends off().
                            flashOn = flashOn.not()

                            // The update sets only the flash mode and leaves the other camera
                            // settings unchanged.
                            camera.updateConfiguration(
                                    UpdateConfiguration.builder()
                                            .flash(if (flashOn) on() else off())
                                            .build()
                            )
                        }
                    }
                    // The icon is set once, and the listener never changes it.
                    imageResource = R.drawable.ic_flash_on
                }.lparams(context.dip(40), context.dip(40)) {
                    margin = context.dip(8)
                }
            }.lparams(wrapContent, wrapContent) {
                gravity = Gravity.END or Gravity.TOP
            }
        }
    }

    /**
     * Exposes the flag passed to the constructor; cameraLayout's click listeners check it through
     * this method.
     */
    fun isPermissionGranted() = permissionGranted

}
