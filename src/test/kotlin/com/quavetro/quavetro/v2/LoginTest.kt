/*
 * Covers sign-in from a cold start under Robolectric against the TestServer. signInScreen builds
 * SplashActivity and follows it to LoginActivity. signIn picks a provider and agrees to the terms,
 * after the Facebook or Twitter TestLogins hooks have been told what the next login returns.
 * Success is judged by the token TokenAdapter holds and the server user it maps to. The last test
 * follows a new account from the main screen through the welcome card to phone and SMS-code
 * verification.
 */
package com.quavetro.quavetro.v2

import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import androidx.core.content.ContextCompat
import com.facebook.login.TestLogins
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.activities.MainActivity
import com.quavetro.quavetro.v2.activities.OnboardingMessageActivity
import com.quavetro.quavetro.v2.activities.SplashActivity
import com.quavetro.quavetro.v2.activities.login.LoginActivity
import com.quavetro.quavetro.v2.activities.verifyphone.VerifyPhoneActivity
import com.quavetro.quavetro.v2.storage.adapters.TokenAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.android.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.twitter.sdk.android.core.identity.TestLogins as TwitterLogins

/**
 * Each test starts with no stored token unless a sign-up stores one.
 */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val backend get() = TestServer.backend

    @Before
    fun server() {
        // Runs before each test. In the terms test the return value of start() serves as the
        // server's base URL.
        TestServer.start()
    }

    private fun signInScreen(): LoginActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // A condition that is already true runs the main looper once and returns, which lets the
        // splash post its move to the sign-in screen.
        awaitUntil { true }
        return next(splash, LoginActivity::class.java)
    }

    @Test
    fun aFreshStartShowsTheSignInChoices() {
        val texts = signInScreen().root.texts()
        assertTrue(texts.containsAll(listOf("Continue with Facebook", "Continue with Twitter")))
    }

    /** Agrees to the terms after choosing [choice]; the stand-in then answers. */
    private fun signIn(login: LoginActivity, choice: String) {
        (login.root.withText(choice).parent as View).performClick()
        (login.root.withText("I agree").parent as View).performClick()
        // Ends on either outcome: a stored token after success, or the choice shown again after a
        // cancel.
        awaitUntil { app.get<TokenAdapter>().get() != null || login.root.texts().contains(choice) }
    }

    private fun facebookSignUp(): LoginActivity {
        val login = signInScreen()
        // Queues the result of the next Facebook login. The id is unique per run, so a new account
        // is made.
        TestLogins.giveNextLogin("fb-${System.nanoTime()}", "fb-token")
        signIn(login, "Continue with Facebook")
        // Waits until the sign-in screen has started the next activity.
        awaitUntil { shadowOf(login).peekNextStartedActivity() != null }
        return login
    }

    @Test
    fun signsUpWithFacebookAndStoresTheSession() {
        val login = facebookSignUp()
        val user = backend.userByToken(app.get<TokenAdapter>().get())!!
        assertTrue(user.facebookId!!.startsWith("fb-"))
        // Drains every intent started from the sign-in screen, so the assertion also proves that
        // only the main screen was opened.
        val started = generateSequence { shadowOf(login).nextStartedActivity?.component?.className }.toList()
        assertEquals(listOf(MainActivity::class.java.name), started)
    }

    @Test
    fun aCancelledSignInLeavesTheChoicesShown() {
        val login = signInScreen()
        // No Twitter login is queued here, so the attempt comes back cancelled and no token is
        // stored.
        signIn(login, "Continue with Twitter")
        awaitUntil { login.root.texts().contains("Continue with Twitter") }
        assertNull(app.get<TokenAdapter>().get())
    }

    @Test
    fun signsUpWithTwitterAndStoresTheSession() {
        val login = signInScreen()
        val id = System.nanoTime()
        TwitterLogins.giveNextLogin(id, "ann", "tw-token", "tw-secret")
        signIn(login, "Continue with Twitter")
        awaitUntil { app.get<TokenAdapter>().get() != null }
        // The server keeps the numeric Twitter id as a string.
        assertEquals("$id", backend.userByToken(app.get<TokenAdapter>().get())!!.twitterId)
    }

    @Test
    fun theTermsPageLoadsTheServersTermsForTheDevicesLanguage() {
        val login = signInScreen()
        (login.root.withText("Continue with Facebook").parent as View).performClick()
        val web = login.root.all().filterIsInstance<WebView>().single()
        // The language parameter comes from the device locale, English under the test runner.
        assertEquals(TestServer.start() + "/api/v2/tos?lang=en", shadowOf(web).lastLoadedUrl)
    }

    /** As a device runs it: only the top activity is created, and the one below once it finishes. */
    @Test
    fun aNewAccountSeesTheWelcomeCardThenGivesAPhoneNumberAndTheSmsCode() {
        // The activities are reached one at a time: the main screen first, then the welcome card
        // it starts.
        val main = next(facebookSignUp(), MainActivity::class.java)
        val card = next(main, OnboardingMessageActivity::class.java)
        assertTrue(card.root.texts().containsAll(listOf("Welcome to Quavetro", "100", "ducks for free")))
        // Taps the nearest clickable ancestor of the button's text.
        generateSequence<View>(card.root.withText("Great, got it!")) { it.parent as? View }.first { it.isClickable }.performClick()
        assertTrue(card.isFinishing)
        // The phone screen is opened by the main screen only after the card has finished.
        val screen = next(main, VerifyPhoneActivity::class.java)
        val field = screen.root.all().filterIsInstance<android.widget.EditText>().first { it.isShown }
        val red = ContextCompat.getColor(app, R.color.red)

        field.setText("12ab")
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // Letters are refused on Done, and the field turns red.
        assertEquals(red, field.currentTextColor)

        field.setText("2025550123") // a pasted number enables Continue
        assertTrue(screen.root.withText("Continue").isEnabled)
        // A valid number moves to the code step, which shows a Finish button.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        awaitUntil { screen.root.texts().contains("Finish") }
        val code = screen.root.all().filterIsInstance<android.widget.EditText>().first { it.isShown }
        // The code the server would have sent by SMS.
        val sms = TestServer.smsCode()
        assertNotNull(sms)

        // A wrong code that can never equal the real one: 000000, or 111111 when 000000 happens to
        // be the real code.
        code.setText("000000".takeIf { it != sms } ?: "111111")
        code.onEditorAction(EditorInfo.IME_ACTION_DONE)
        awaitUntil { code.currentTextColor == red }
        assertTrue(!screen.isFinishing)

        code.setText(sms)
        code.onEditorAction(EditorInfo.IME_ACTION_DONE)
        awaitUntil { screen.isFinishing }
        // The server records the number with a +1 prefix.
        assertEquals("+12025550123", backend.userByToken(app.get<TokenAdapter>().get())!!.phone)
    }
}
