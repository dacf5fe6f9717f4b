/*
 * Hosts the main account screen. onCreate may stack the new-user screens, then lets MainController
 * build the content and wires its account buttons for logging in with Facebook or Twitter and for
 * logging out. Links arrive as intents whose action selects a message or a profile screen.
 * onNewIntent only stores the newest intent, and onResume consumes it through handleIntent and
 * then clears it. The updates repository runs from onResume until onDestroy, which also disposes
 * the controller.
 */
package com.quavetro.quavetro.v2.activities

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat

import com.quavetro.quavetro.v2.activities.login.LoginActivity
import com.quavetro.quavetro.v2.activities.verifyphone.VerifyPhoneActivity
import com.quavetro.quavetro.v2.controllers.MainController
import com.quavetro.quavetro.v2.data.types.LoginType
import com.quavetro.quavetro.v2.storage.local.ProfileStorage
import com.quavetro.quavetro.v2.storage.repository.UpdatesRepository
import com.facebook.AccessToken
import com.twitter.sdk.android.core.TwitterCore

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.setContentView
import org.koin.android.ext.android.get

class MainActivity : AppCompatActivity() {
    /**
     * Created with the activity; it owns the view built in onCreate and must be disposed in
     * onDestroy.
     */
    private val controller = MainController()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Resolved from Koin; a null profile, or a newUser of false or null, skips the extra
        // screens.
        val profile = get<ProfileStorage>().profile()

        if (profile?.newUser == true) {
            // Started before this screen's content is set, so onboarding opens on top of the main
            // screen, and a new account's phone step follows it.
            startActivity(intentFor<VerifyPhoneActivity>())
            startActivity(intentFor<OnboardingMessageActivity>())
        }

        // Anko builds the controller's view and makes it this activity's content.
        controller.setContentView(this)

        controller.account().run {
            refresh()
            logoutButton().onClick {
                // The session is cleared before the splash screen starts, and finishing removes
                // this screen, so back cannot return to it.
                controller.session().clear()
                startActivity(intentFor<SplashActivity>())
                finish()
            }
            facebookLoginButton().onClick {
                startActivity(intentFor<LoginActivity>(
                    "LOGIN_WITH" to LoginType.Facebook
                ))
            }
            facebookLogoutButton().onClick {
                // Without a Twitter session there is no login left
                val twitterSession = TwitterCore.getInstance().sessionManager.activeSession

                if (twitterSession == null) {
                    // Reuses the full logout handler, so leaving the last provider clears the
                    // session and returns to the splash screen.
                    logoutButton().performClick()
                }
            }
            twitterLoginButton().onClick {
                startActivity(intentFor<LoginActivity>(
                    "LOGIN_WITH" to LoginType.Twitter
                ))
            }
            twitterLogoutButton().onClick {
                // Without a Facebook session there is no login left
                val fbSession = AccessToken.getCurrentAccessToken()

                if (fbSession == null) {
                    logoutButton().performClick()
                }

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        controller.dispose()
        get<UpdatesRepository>().stop()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Dispatch happens in onResume, which runs after this.
        setIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, which is why handleIntent clears the intent after use.
        handleIntent(intent)
        controller.account().refresh()
        // Paired with stop in onDestroy.
        get<UpdatesRepository>().start()
    }

    private fun openProfile(profileId: String?, avatarId: Int?) {
        // Without a profile id there is nothing to open.
        profileId?:return

        // A missing avatar id becomes 0; when no view matches, avatar is null and the profile
        // opens without the shared-element animation.
        val avatar = findViewById<View>(avatarId ?: 0)

        var options: Bundle? = null

        if (avatar != null) {
            // For the animation to play, the profile screen needs a view whose transition name is
            // "avatar".
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                this, avatar, "avatar"
            ).toBundle()
        }

        startActivity(intentFor<ShowProfileActivity>(
            "PROFILE_ID" to profileId
        ), options)
    }

    private fun openMessage(messageId: String?) {
        messageId?:return
        startActivity(intentFor<ShowMessageActivity>(
            "MESSAGE_ITEM" to messageId
        ))
    }


    private fun handleIntent(intent: Intent?) {
        // An intent without extras or an action carries no link, so it is cleared and ignored.
        if (intent == null || intent.extras == null || intent.action == null) {
            setIntent(null)
            return
        }

        // Unknown actions fall through and are only cleared.
        when(intent.action) {
            "action.view.item" -> {
                openMessage(
                    getExtra(
                        "MESSAGE_ITEM"
                    )
                )
            }
            "action.view.profile" -> {
                openProfile(
                    getExtra(
                        "PROFILE_ID"
                    ),
                    getExtra(
                        "AVATAR_ID"
                    )
                )
            }
        }

        // Marks the link as handled, so the next resume does not open the same screen again.
        setIntent(null)
    }

}
