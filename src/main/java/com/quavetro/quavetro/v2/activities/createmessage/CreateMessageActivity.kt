// The create-message screen that MainPageUi's new-message button opens: take or pick a photo
// (CameraScreen), pixelate it and write on it (CreateMessageUi), choose recipients and price, and send
// it; the main screen's feeds then show the new message.
package com.quavetro.quavetro.v2.activities.createmessage

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.activities.imagepickup.ShowImagePickupActivity
import com.quavetro.quavetro.v2.adapters.contact.ContactAdapter
import com.quavetro.quavetro.v2.controllers.ToolbarLayout
import com.quavetro.quavetro.v2.data.types.SpecialItem
import com.quavetro.quavetro.v2.extensions.saveBitmap
import com.quavetro.quavetro.v2.net.rbound.Resource
import com.quavetro.quavetro.v2.viewmodels.ContactsViewModel
import com.quavetro.quavetro.v2.viewmodels.MessageViewModel
import com.quavetro.quavetro.v2.views.createSendButton
import io.fotoapparat.Fotoapparat
import io.fotoapparat.result.BitmapPhoto
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.toast
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent
import org.koin.android.viewmodel.ext.android.viewModel
import java.io.File

/**
 * Moves between three steps by replacing the content view: showCamera, then showEditor, then
 * showRecipients. Each step reassigns onBack, and only the camera step keeps camera set.
 */
class CreateMessageActivity : AppCompatActivity() {

    /**
     * Both are resolved lazily on first access, which happens only on the recipients step.
     */
    private val messageViewModel by viewModel<MessageViewModel>()
    private val contactsViewModel by viewModel<ContactsViewModel>()

    // The camera of the camera step; null on the other steps
    private var camera: Fotoapparat? = null
    /**
     * Starts as finish; showCamera resets it to finish, the editor points it back to the camera
     * and the recipients step points it back to the editor.
     */
    private var onBack: () -> Unit = { finish() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // savedInstanceState is not read, so a recreated activity always restarts at the camera
        // step.
        showCamera()
    }

    override fun onResume() {
        super.onResume()
        // On the editor and recipients steps camera is null, so nothing starts or stops.
        camera?.start()
    }

    override fun onPause() {
        super.onPause()
        camera?.stop()
    }

    /**
     * System back runs the current step's handler instead of the default finish.
     */
    override fun onBackPressed() = onBack()

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // CameraScreen keeps the permission it was built with, so a grant needs a new one
        if (requestCode == CAMERA_REQUEST) showCamera()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled pick or a result without a Uri leaves the camera step as it is.
        if (requestCode == PICK_REQUEST && resultCode == Activity.RESULT_OK && uri != null) showEditor(uri)
    }

    private fun showCamera() {
        val granted = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        val screen = CameraScreen(granted)
        setContentView(screen.createView(this))
        onBack = { finish() }
        screen.exitButton.setOnClickListener { finish() }
        if (!granted) {
            screen.grantPermissionButton.setOnClickListener {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CAMERA_REQUEST)
            }
            return
        }
        // Kept in the field so onResume and onPause start and stop it while this step is shown.
        camera = screen.camera
        // onResume starts it; coming back from the editor it starts here
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) screen.camera.start()
        screen.takePhotoButton.setOnClickListener {
            // If the capture yields no bitmap or saving fails, the chain stops and the user stays
            // on the camera step.
            screen.camera.takePicture().toBitmap().whenAvailable { photo ->
                photo?.let { savePhoto(it) }?.let { showEditor(it) }
            }
        }
        screen.cameraRollButton.setOnClickListener {
            startActivityForResult(intentFor<ShowImagePickupActivity>(), PICK_REQUEST)
        }
    }

    // The photo turned upright, in a file the editor loads
    private fun savePhoto(photo: BitmapPhoto): Uri? {
        // The bitmap is turned back by its reported rotation; e.g. rotationDegrees 90 rotates by
        // -90, so a 4000x3000 bitmap becomes 3000x4000.
        val rotation = Matrix().apply { postRotate(-photo.rotationDegrees.toFloat()) }
        val upright = Bitmap.createBitmap(photo.bitmap, 0, 0, photo.bitmap.width, photo.bitmap.height, rotation, true)
        // The file name comes from the current time in milliseconds; saveBitmap returns null on
        // failure, which keeps the user on the camera.
        return File(cacheDir, "${System.currentTimeMillis()}_photo.jpg").saveBitmap(upright, Bitmap.CompressFormat.JPEG)
    }

    private fun showEditor(uri: Uri) {
        camera?.stop()
        // Clearing the field stops onResume and onPause from restarting a camera whose screen is
        // gone.
        camera = null
        val ui = CreateMessageUi()
        setContentView(ui.createView(this))
        val input = MessageInputController(ui.messageText)
        // Both controllers are created anew on every entry, so coming back from recipients reloads
        // the photo from uri with no text or mask.
        val editor = PixelateHandler(ui.imageView, ui.messageText, uri)
        onBack = { showCamera() }
        ui.backButton.setOnClickListener { onBack() }
        // The tips come one after the other: drawing, then text
        ui.tip1.setOnClickListener { ui.tip1.visibility = View.GONE; ui.tip2.visibility = View.VISIBLE }
        ui.textButton.setOnClickListener { input.show() }
        ui.revertButton.setOnClickListener { editor.resetMask() }
        // The loading overlay covers the editor until the image loads; a load failure shows a
        // toast and returns to the camera.
        ui.contentLayout.visibility = View.VISIBLE
        editor.loadImageAction { ui.contentLayout.visibility = View.GONE }
        editor.loadImageFailedAction { toast(R.string.failed); showCamera() }
        editor.touchedAction { ui.revertButton.visibility = View.VISIBLE }
        editor.revertAction { ui.revertButton.visibility = View.GONE }
        editor.tapAction { input.show() }
        ui.proceedButton.setOnClickListener {
            when {
                // Taps before the image has loaded do nothing.
                editor.getSourceBitmap() == null -> Unit
                // A message has text: ask for it first
                input.trimmedText.isEmpty() -> input.show()
                else -> {
                    ui.contentLayout.visibility = View.VISIBLE
                    // The callback gets the generator back together with the draft; a null draft
                    // means generating failed.
                    MessageGenerator(this, editor, input).generate { generator, draft ->
                        ui.contentLayout.visibility = View.GONE
                        // The uri is passed on so that back from the recipients step can rebuild
                        // the editor.
                        if (draft == null) toast(R.string.failed) else showRecipients(generator, uri)
                    }
                }
            }
        }
    }

    // Back from here edits the photo anew: generating drew the mask into the loaded bitmap
    private fun showRecipients(generator: MessageGenerator, uri: Uri) {
        val toolbar = ToolbarLayout()
        val contacts = ContactAdapter()
        val price = CoinSelectorView()
        // Both are assigned inside the builder below, before any listener that uses them can run.
        lateinit var sendButton: View
        lateinit var overlay: View
        // This builder replaces the editor's content, as setContentView does for the other steps.
        frameLayout {
            backgroundColorResource = R.color.white
            verticalLayout {
                toolbar.createView(this).lparams(matchParent, dip(50))
                recyclerView {
                    layoutManager = LinearLayoutManager(context)
                    adapter = contacts
                }.lparams(matchParent, 0) { weight = 1f }
            }.lparams(matchParent, matchParent)
            addView(price.createView(context), FrameLayout.LayoutParams(wrapContent, wrapContent, Gravity.BOTTOM or Gravity.START)
                .apply { margin = dip(16) })
            sendButton = createSendButton().lparams(dip(72), dip(72)) {
                gravity = Gravity.BOTTOM or Gravity.END
                margin = dip(16)
            }
            // Added last, so it is drawn above the price selector and the send button.
            overlay = createLoadingOverlay().lparams(matchParent, matchParent)
        }
        onBack = { showEditor(uri) }
        toolbar.onGoBack { onBack() }
        contactsViewModel.loadContacts().observe(this, Observer { result ->
            if (result is Resource.Success) contacts.submitList(result.data, result.hasMore)
            if (result is Resource.Error) toast(R.string.failed)
        })
        sendButton.setOnClickListener {
            // The draft is filled in and sent only inside ifDraftReady's callback.
            generator.ifDraftReady { draft ->
                val selection = contacts.selectionState.value
                // "My followers" makes the message public; the other ids are its recipients
                draft.isPublic = selection.containsKey(SpecialItem.MY_FOLLOWERS.id)
                // For example, a selection with keys followers, u1 and u2 gives isPublic true and
                // recipients [u1, u2].
                draft.recipients = selection.keys.filter { it != SpecialItem.MY_FOLLOWERS.id }
                draft.cost = price.selectedAmount.value
                overlay.visibility = View.VISIBLE
                messageViewModel.sendDraft(draft).observe(this@CreateMessageActivity, Observer { result ->
                    if (result is Resource.Success) finish()
                    if (result is Resource.Error) {
                        overlay.visibility = View.GONE
                        toast(R.string.failed)
                    }
                })
            }
        }
    }

    private companion object {
        /**
         * These request codes tell the permission result apart from the picker result.
         */
        const val CAMERA_REQUEST = 1
        const val PICK_REQUEST = 2
    }
}
