/*
 * Robolectric tests for push-token registration, pushed notifications and links into the app, run
 * against a fresh TestServer for each test. deliver starts FirebaseMessageService with the intent
 * the messaging library would send, and openLink runs DeepLinksActivity on a VIEW intent until it
 * finishes. After that the tests read the backend's stored token, the notifications posted to the
 * shadow NotificationManager, and the activities queued on the application. started() drains that
 * queue top first, so each test reads the activity stack an action produced in one go.
 */
package com.quavetro.quavetro.v2

import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.view.View
import com.facebook.login.TestLogins
import com.quavetro.quavetro.v2.activities.DeepLinksActivity
import com.quavetro.quavetro.v2.activities.MainActivity
import com.quavetro.quavetro.v2.activities.ShowMessageActivity
import com.quavetro.quavetro.v2.activities.SplashActivity
import com.quavetro.quavetro.v2.activities.login.LoginActivity
import com.quavetro.quavetro.v2.data.model.Message
import com.quavetro.quavetro.v2.services.FirebaseMessageService
import com.quavetro.quavetro.v2.storage.adapters.TokenAdapter
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.android.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Push token and pushed notifications, links into the app. */
@RunWith(RobolectricTestRunner::class)
class PushAndLinksTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val backend get() = TestServer.backend

    @Before
    fun server() {
        // A fresh server before each test, with no one signed in until a test does so.
        TestServer.start()
    }

    /** Starts the app's push service with the intent the messaging library delivers. */
    private fun deliver(action: String, vararg extras: Pair<String, String>) {
        // Every extra is put as a String.
        val intent = Intent(action).apply { extras.forEach { putExtra(it.first, it.second) } }
        // Only create and one startCommand are run, and the service is not destroyed. The tok-2
        // assertion checks right after this returns, without waiting.
        Robolectric.buildService(FirebaseMessageService::class.java, intent).create().startCommand(0, 1)
    }

    /** The message the screen was opened with. */
    private fun ShowMessageActivity.messageId() =
        app.get<Moshi>().adapter(Message::class.java).fromJson(intent.getStringExtra("MESSAGE_ITEM")!!)!!.id

    /**
     * Pops started intents until none are left, so the queue is empty afterwards.
     */
    private fun started() = generateSequence { shadowOf(app).nextStartedActivity }.toList()

    @Test
    fun aNewTokenReachesTheServerAndAfterSignInWhenItCouldNot() {
        // With no session yet, the server refuses the token, and it is only sent after the
        // Facebook sign-in below.
        deliver("com.google.firebase.messaging.NEW_TOKEN", "token" to "tok-1")
        // no session yet: the server refused it; signing in with Facebook sends it
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        awaitUntil { true }
        // With no session, the splash screen starts the login screen, which is built from that
        // intent.
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        // Primes the Facebook login test double for the next sign-in.
        TestLogins.giveNextLogin("fb-push", "fb-token")
        (login.root.withText("Continue with Facebook").parent as View).performClick()
        (login.root.withText("I agree").parent as View).performClick()
        // Waits until the session token is stored, and then finds the user it belongs to on the
        // backend.
        awaitUntil { app.get<TokenAdapter>().get() != null }
        val user = backend.userByToken(app.get<TokenAdapter>().get())!!
        // The token delivered before sign-in reaches the server once there is a session.
        awaitUntil { user.pushToken == "5atok-1" }

        deliver("com.google.firebase.messaging.NEW_TOKEN", "token" to "tok-2")
        // With a session, a new token is stored as soon as deliver returns.
        assertEquals("5atok-2", user.pushToken)
    }

    @Test
    fun aPushedChatBecomesANotificationThatOpensTheMessage() {
        val me = TestServer.signIn("Me Myself")
        val ann = TestServer.newUser("Ann Author").first
        // free: Ann may chat on them; a push for an older one came first
        val (older, message) = listOf("older photo", "my photo").map { backend.createMessage(me.id, it, price = 0) }
        // The older message's push goes first, so the last notification is the one for "nice one".
        for ((m, line) in listOf(older to "first one", message to "nice one")) {
            val chat = backend.sendChat(ann.id, m.id, line)
            // the server's push: its notification as JSON under "notification"
            val json = backend.toJson(backend.notificationJson(backend.notificationsOf(me.id).first { it.chatId == chat.id }))
            deliver("com.google.firebase.MESSAGING_EVENT", "notification" to json)
        }

        // The last posted notification is the one for the newer chat.
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.last()
        // The title ends with ": " and the chat line is the notification text.
        assertEquals("New chat message from Ann Author: ", shown.extras.getCharSequence("android.title").toString())
        assertEquals("nice one", shown.extras.getCharSequence("android.text").toString())
        shown.contentIntent.send() // the tap
        val (top, under) = started() // recorded top first
        // The top intent is MainActivity with the action "action.view.item", and another
        // MainActivity is under it.
        assertEquals(listOf(MainActivity::class.java.name, "action.view.item", MainActivity::class.java.name),
            listOf(top.component!!.className, top.action, under.component!!.className))
        val main = Robolectric.buildActivity(MainActivity::class.java, top).setup().get()
        // MainActivity built from that intent then starts the message screen.
        val opened = Robolectric.buildActivity(ShowMessageActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // The screen opens on the newer message, not the older one.
        assertEquals(message.id, opened.messageId())
        awaitUntil { opened.root.texts().containsAll(listOf("Me Myself", "New chat message from Ann Author: nice one")) }
    }

    @Test
    fun aPushedClapWithoutItsMessageOpensTheClappersProfile() {
        val me = TestServer.signIn("Me Myself")
        val ann = TestServer.newUser("Ann Author").first
        val clap = server.Notif("n-clap", 0, me.id, "clap", ann.id, null, null, 1, 1) // the server leaves the message out
        deliver("com.google.firebase.MESSAGING_EVENT", "notification" to backend.toJson(backend.notificationJson(clap)))
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.last().contentIntent.send()
        // Without a message, tapping the clap notification opens the clapper's profile through the
        // PROFILE_ID extra.
        assertEquals(ann.id, started().first().getStringExtra("PROFILE_ID"))
    }

    /** Opens [link] as the system does for the manifest's filter; the activity is destroyed once it finishes. */
    private fun openLink(link: String) {
        val controller = Robolectric.buildActivity(DeepLinksActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup()
        // DeepLinksActivity finishes itself once the link has been handled.
        awaitUntil { controller.get().isFinishing }
        controller.pause().stop().destroy()
    }

    @Test
    fun aMessageLinkOpensTheMessageOverTheMainScreen() {
        TestServer.signIn("Me Myself")
        val ann = TestServer.newUser("Ann Author").first
        val message = backend.createMessage(ann.id, "linked")
        openLink("quavetro://message/${message.id}")
        // Waits until the link has started something.
        awaitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val stack = started() // recorded top first
        // The message screen goes on top of the main screen.
        assertEquals(listOf(ShowMessageActivity::class.java.name, MainActivity::class.java.name), stack.map { it.component!!.className })
        val opened = Robolectric.buildActivity(ShowMessageActivity::class.java, stack.first()).setup().get()
        assertEquals(message.id, opened.messageId())
        awaitUntil { opened.root.texts().contains("Ann Author") }
    }

    @Test
    fun aGenericLinkOnlyClosesAndAnUnknownMessageShowsTheFailure() {
        TestServer.signIn("Me Myself")
        openLink("quavetro://generic/x")
        // A generic link starts no activity and shows no toast.
        assertNull(shadowOf(app).nextStartedActivity)
        assertNull(ShadowToast.getLatestToast())

        openLink("quavetro://message/m-none")
        // An id the backend doesn't have shows the failure toast and starts nothing.
        awaitUntil { ShadowToast.getTextOfLatestToast() == "Something went wrong" }
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
