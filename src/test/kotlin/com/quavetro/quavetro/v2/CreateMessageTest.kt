/*
 * Drives the message composer end to end under Robolectric against the in-process TestServer. Each
 * test registers a fresh user, opens the main screen, and reaches the editor through editor(): it
 * taps the new-message button, feeds the camera a synthetic gradient frame and dismisses the tips.
 * Helpers then draw strokes on the MaskView, type the text and pick recipients. send() waits for
 * the editor to finish itself. Assertions read the server's stored messages and notifications and
 * the files written under the app's "sends" directory. Order matters: editor() comes before
 * stroke, write and send, and write() must run before any recipient can be chosen.
 */
package com.quavetro.quavetro.v2

import android.Manifest
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.hardware.Camera
import android.net.ConnectivityManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ToggleButton
import androidx.recyclerview.widget.RecyclerView
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.activities.MainActivity
import com.quavetro.quavetro.v2.activities.createmessage.CreateMessageActivity
import com.quavetro.quavetro.v2.adapters.feed.FeedAdapter
import com.quavetro.quavetro.v2.data.model.requests.SignUpRequest
import com.quavetro.quavetro.v2.net.rbound.Resource
import com.quavetro.quavetro.v2.storage.adapters.TokenAdapter
import com.quavetro.quavetro.v2.storage.repository.UserRepository
import com.quavetro.quavetro.v2.views.drawing.MaskView
import io.fotoapparat.TestFrames
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.android.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowToast

/** Composing a message from a photo, choosing recipients and sending it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CreateMessageTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val backend get() = TestServer.backend
    /**
     * Resolves the user from the token the app stored, so it only works after signIn has
     * registered. The !! fails the test if the server does not know that token.
     */
    private val me get() = backend.userByToken(app.get<TokenAdapter>().get())!!
    /**
     * Lists the "sends" directory's contents at the moment of each read, and gives an empty list
     * when it has no files, so it can be checked both before and after a send.
     */
    private val files get() = app.getExternalFilesDir("sends")!!.listFiles().orEmpty().toList()
    /**
     * The cell size in pixels, rounded to nearest. At density 1.0 this is 20.5, truncated to 20;
     * at 2.0 it is 40.5, truncated to 40. Stroke offsets and cell sampling below are multiples of
     * it.
     */
    private val p = (Resources.getSystem().displayMetrics.density * 20 + 0.5f).toInt() // a pixel cell, as PixelateHandler has it
    private lateinit var main: MainActivity

    @Before
    fun signIn() {
        // The server must run before registering, since register talks to it over the network.
        TestServer.start()
        // A nanoTime-based Facebook id gives each run a new account. awaitValue blocks until the
        // LiveData emits Success, which leaves a token in TokenAdapter for the screens.
        awaitValue(app.get<UserRepository>().register(SignUpRequest(facebookAccessToken = "fb-token", facebookUserId = "fb-${System.nanoTime()}"))) { it is Resource.Success }
        // The camera permission and one back-facing camera let the editor open its camera without
        // a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        // The main screen is built only after sign-in, so it starts on the stored session.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Finds the first view whose ImageView drawable was created from res. It throws if none
     * matches, which fails the test at the missing icon.
     */
    private fun View.image(res: Int) = all().first { (it as? ImageView)?.drawable?.let { d -> shadowOf(d).createdFromResId } == res }

    /**
     * Walks up from the view through its parents to the nearest one with a click listener and
     * clicks it, because the icons sit inside clickable containers.
     */
    private fun View.tap() = generateSequence(this) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()

    /**
     * A finger on the middle of [view], moved by [moves] pixels, then lifted, as a phone hands it to the window:
     * on its screen the window starts under a 24 dp status bar.
     */
    private fun CreateMessageActivity.touch(view: View, vararg moves: Int) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val (x, y) = at[0] + view.width / 2f to at[1] + view.height / 2f
        // Each event is built with the bar added to y and then shifted back by offsetLocation.
        // That moves only its local position, so the raw y stays a bar's height below it, as on a
        // device. At density 1.0 a centre at y 300 gets raw y 324 and local y 300.
        val bar = 24 * resources.displayMetrics.density
        (listOf(MotionEvent.ACTION_DOWN to 0) + moves.map { MotionEvent.ACTION_MOVE to it } + (MotionEvent.ACTION_UP to 0)).forEach { (action, d) ->
            window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x + d, y + d + bar, 0).apply { offsetLocation(0f, -bar) })
        }
    }

    /** The main screen's new-message button, a photo (a gradient) taken, the tips tapped away. */
    private fun editor(): CreateMessageActivity {
        // The tap only records the start intent, because Robolectric does not launch activities
        // itself.
        main.root.image(R.drawable.ic_menu_3_a_off).tap()
        // Drains the started-activity queue up to the editor's intent, discarding anything queued
        // before it, and throws if no such intent exists.
        val intent = generateSequence { shadowOf(main).nextStartedActivity }.first { it.component?.className == CreateMessageActivity::class.java.name }
        val create = Robolectric.buildActivity(CreateMessageActivity::class.java, intent).setup().get()
        val (w, h) = 640 to 960
        // Pixel index it is y*w + x, so red is x*255/640, green is y*255/960, and blue stays at
        // 128. Neighbouring pixels therefore differ, which lets the checks tell a flattened cell
        // from an untouched one. The bitmap is queued as the next camera frame.
        TestFrames.setNextFrame(Bitmap.createBitmap(IntArray(w * h) { Color.rgb(it % w * 255 / w, it / w * 255 / h, 128) }, w, h, Bitmap.Config.ARGB_8888))
        with(create.root) {
            image(R.drawable.ic_take_photo).tap()
            // the loading overlay goes once the photo is in
            awaitUntil { all().filterIsInstance<ProgressBar>().let { it.isNotEmpty() && it.none { b -> b.isShown } } }
            // The two tips are dismissed by their text, in the order they are shown.
            withText("Draw on the photo to pixelate it").tap()
            withText("Tap to add text").tap()
        }
        return create
    }

    /** A drag from the corner ([dx], [dy]) cells off the photo's centre. */
    private fun stroke(create: CreateMessageActivity, dx: Int, dy: Int) {
        // single() fails the test unless exactly one MaskView is in the tree.
        val mask = create.root.all().filterIsInstance<MaskView>().single()
        val x = mask.width / 2f + dx * p; val y = mask.height / 2f + dy * p
        // Down at the corner, two diagonal moves of 2p and 2p + 1 pixels, then up sent at the
        // corner again, since its offset is 0.
        listOf(MotionEvent.ACTION_DOWN to 0, MotionEvent.ACTION_MOVE to 2 * p, MotionEvent.ACTION_MOVE to 2 * p + 1, MotionEvent.ACTION_UP to 0)
            .forEach { (action, d) -> mask.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x + d, y + d, 0)) }
    }

    /**
     * Opens the text tool, fills the field and goes on to the contacts step. That step is what
     * saves the layers and loads the recipient list.
     */
    private fun write(create: CreateMessageActivity, text: String) = with(create.root) {
        image(R.drawable.ic_text).tap()
        all().filterIsInstance<EditText>().single().setText(text)
        shadowOf(Looper.getMainLooper()).idle() // the field, shown now, is laid out
        image(R.drawable.ic_to_contacts).tap()
    }

    /**
     * Choices are tapped by their text in the given order. The wait ends once the editor finishes
     * itself after the send.
     */
    private fun send(create: CreateMessageActivity, vararg choices: String) {
        choices.forEach { create.root.withText(it).tap() }
        create.root.image(R.drawable.ic_send_message).tap()
        awaitUntil { create.isFinishing }
    }

    /** Two points in the cell right below the corner ([dx], [dy]) cells off centre. */
    private fun Bitmap.cell(dx: Int, dy: Int) = listOf(p / 4, 3 * p / 4).map { getPixel(width / 2 + dx * p + it, height / 2 + dy * p + it) }

    @Test
    fun pixelatesUndoesWritesAndSendsThePhotoTaken() {
        // This first test runs the whole composer path on one photo: a tap, a stroke and its undo,
        // a kept stroke, text, then the send.
        val create = editor()
        // a tap on the photo, the finger moving a pixel, opens the text
        create.touch(create.root.all().filterIsInstance<MaskView>().single(), 1)
        // A touch whose finger moves one pixel still counts as a tap and opens the text field.
        assertTrue(create.root.all().filterIsInstance<EditText>().single().isShown)
        // This stroke is undone next, so its cell must stay untouched in the sent layers.
        stroke(create, -4, -6)
        val undo = create.root.image(R.drawable.ic_undo_alt)
        assertTrue(undo.isShown)
        undo.tap()
        // Undoing the only stroke hides the undo button again.
        assertFalse(undo.isShown)
        stroke(create, 2, 3)
        write(create, "hello  shit world ")
        // while the message is written the loading overlay covers the buttons: back does not leave the editor
        create.touch(create.root.image(R.drawable.ic_back_white))
        shadowOf(Looper.getMainLooper()).idle()
        // The MaskView still being in the tree shows the editor was not left.
        assertTrue(create.root.all().any { it is MaskView })
        // The recipient list appears only after the layers are saved.
        awaitUntil { create.root.texts().contains("My followers") }
        // Names carry a prefix before the first underscore, and the set keeps only what follows
        // it.
        assertEquals(setOf("original.jpg", "censored.jpg", "textlayer.jpg", "grid.json"), files.map { it.name.substringAfter('_') }.toSet())
        send(create, "My followers")

        // The author feed must hold exactly this one message, and second is the message of each
        // pair.
        val m = backend.feed(me.id, "author").single().second
        // The stored body has its spaces squeezed and its trailing space dropped, and one word is
        // replaced by asterisks.
        assertEquals("hello **** world", m.body)
        assertEquals(listOf("original", "censored", "textlayer"), m.layers.keys.toList())
        // Each uploaded layer equals, byte for byte, the file written locally under its name.
        m.layers.forEach { (name, bytes) -> assertTrue(files.single { it.name.endsWith("_$name.jpg") }.readBytes().contentEquals(bytes)) }
        // the grid: the 2×2 cells of the last stroke, none of the one undone
        val tiles = ((m.grid as Map<*, *>)["tiles"] as List<*>).map { (it as Map<*, *>).let { t -> "${t["x"]},${t["y"]}" } }
        assertEquals(setOf("1,2", "2,2", "1,3", "2,3"), tiles.toSet())
        // Both layers are decoded from the bytes the server stored.
        val (original, censored) = listOf("original", "censored").map { BitmapFactory.decodeByteArray(m.layers[it], 0, m.layers[it]!!.size) }
        // In the original the two sample points of the kept cell differ because of the gradient.
        // In the censored layer they match, because the cell is one colour. The undone cell is the
        // same in both.
        assertNotEquals(original.cell(2, 3)[0], original.cell(2, 3)[1])
        assertEquals(censored.cell(2, 3)[0], censored.cell(2, 3)[1])
        assertEquals(original.cell(-4, -6), censored.cell(-4, -6))
    }

    @Test
    fun sendsAPublicMessageWithAPriceAndADirectOneToAContact() {
        // first takes the user out of each pair that newUser returns.
        val (bob, cat, eve) = listOf("Bob", "Cat", "Eve").map { TestServer.newUser(it).first }
        // Two users follow each other, a third only follows the author, and the last has no link,
        // so only the first two are contacts.
        backend.follow(bob.id, me.id); backend.follow(me.id, bob.id); backend.follow(cat.id, me.id)

        // A var, because a second editor is opened for the direct message once the first one has
        // finished.
        var create = editor()
        write(create, "to all")
        awaitUntil { create.root.texts().contains("Cat") }
        val texts = create.root.texts() // the server's contacts: followers and followed
        assertTrue(texts.containsAll(listOf("Public message", "My followers", "Direct message", "Bob", "Cat")) && eve.name !in texts)
        // The price chosen here, 5, is read back on the public message below.
        send(create, "My followers", "1", "5")
        // The first editor finished when it sent, so a new one is opened.
        create = editor()
        write(create, "to Bob")
        awaitUntil { create.root.texts().contains("Bob") }
        create.root.withText("Bob").tap() // listed at the top and under B: both rows show the choice
        // Waits until every recipient row showing the contact has its toggle checked, which must
        // be exactly two rows.
        awaitUntil { create.root.all().filter { it.parent is RecyclerView && "Bob" in it.texts() }.map { it.all().filterIsInstance<ToggleButton>().single().isChecked } == listOf(true, true) }
        // Choosing "Free" stores a price of 0.
        send(create, "1", "Free")

        // The destructuring expects the direct message, sent second, to come first in the author
        // feed.
        val (direct, public) = backend.feed(me.id, "author").map { it.second }
        assertEquals(listOf("to Bob", false, listOf(bob.id), 0L), listOf(direct.body, direct.public, direct.recipients, direct.price))
        assertEquals(listOf("to all", true, emptyList<String>(), 5L), listOf(public.body, public.public, public.recipients, public.price))
        listOf(direct, public).forEach { assertEquals(listOf("original", "censored", "textlayer"), it.layers.keys.toList()) }
        // Only the direct message reaches the recipient's direct feed, together with a message
        // notification.
        assertEquals(listOf(direct.id), backend.feed(bob.id, "direct").map { it.second.id })
        assertTrue(backend.notificationsOf(bob.id).any { it.kind == "message" && it.messageId == direct.id })
        // the main screen's profile toggle (top left): the author's own feed lists both
        assertFalse(main.root.texts().contains("Profile"))
        // The first ToggleButton in the main tree is the profile toggle.
        main.root.all().filterIsInstance<ToggleButton>().first().performClick()
        awaitUntil { main.root.texts().contains("Profile") && main.root.all().any { it is RecyclerView && it.adapter is FeedAdapter && it.adapter!!.itemCount == 2 } }
    }

    @Test
    fun contactsAskedForOfflineSaySomethingWentWrong() {
        val create = editor()
        // A null active network makes the app treat the device as offline before the contacts are
        // asked for.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        write(create, "to all")
        awaitUntil { ShadowToast.getTextOfLatestToast() == "Something went wrong" }
    }

    @Test
    fun proceedingWithoutTextAsksForItAndWritesNothing() {
        val create = editor()
        // Blank text counts as none.
        write(create, "   ")
        val field = create.root.all().filterIsInstance<EditText>().single()
        assertTrue(field.isShown && field.hasFocus())
        assertFalse(create.root.texts().contains("My followers"))
        // No layer was saved, because the contacts step was never reached.
        assertTrue(files.isEmpty())
    }
}
