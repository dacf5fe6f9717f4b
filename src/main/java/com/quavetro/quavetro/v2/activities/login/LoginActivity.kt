/*
 * Runs the social sign-in screen, choosing between the sign-in choices, a terms-of-use screen and
 * the main activity. Every start goes through routeOnStart: a login type passed in the intent goes
 * straight to terms of use, a saved token opens MainActivity, and otherwise the sign-in choices
 * are shown. Accepting the terms starts Facebook or Twitter login, reusing an existing SDK session
 * when there is one. The resulting credentials go to AccountViewModel.signUp, and when its
 * LiveData emits, routeOnStart runs again to decide the next screen from the saved token.
 */
package com.quavetro.quavetro.v2.activities.login

import android.content.Intent
import android.os.Bundle
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.appsflyer.AppsFlyerLib
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.activities.MainActivity
import com.quavetro.quavetro.v2.activities.getExtra
import com.quavetro.quavetro.v2.data.model.requests.SignUpRequest
import com.quavetro.quavetro.v2.data.types.LoginType
import com.quavetro.quavetro.v2.storage.simpledata.TokenData
import com.quavetro.quavetro.v2.viewmodels.AccountViewModel
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import org.jetbrains.anko.startActivity
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class LoginActivity : AppCompatActivity() {

    /**
     * Set only when the login type came from the intent; from then on, back presses on the terms
     * screen leave the activity instead of returning to the sign-in choices.
     */
    private var loginHandled = false
    private val token: TokenData by inject()
    private val accountViewModel: AccountViewModel by viewModel()
    private val callbackManager: CallbackManager = CallbackManager.Factory.create()
    private val twitterAuthClient = TwitterAuthClient()

    private val twitterCallback = object : Callback<TwitterSession>() {
        override fun success(result: Result<TwitterSession>) {
            val twitterSessionManager = TwitterCore.getInstance().sessionManager
            // Storing the session as active lets a later loginWithTwitter skip the authorize flow
            // and reuse it.
            twitterSessionManager.activeSession = result.data
            signUpWithTwitter(session = result.data)
        }

        override fun failure(e: TwitterException) {
            showFailureToast()
        }
    }

    private val facebookCallback = object : FacebookCallback<LoginResult> {
        // Cancelling returns to the sign-in choices without the failure toast.
        override fun onCancel() {
            showMainContent()
        }

        override fun onError(exception: FacebookException) {
            showFailureToast()
        }

        override fun onSuccess(loginResult: LoginResult) {
            AccessToken.setCurrentAccessToken(loginResult.accessToken)
            val accessToken = loginResult.accessToken
            signUpWithFacebook(accessToken = accessToken)
        }
    }

    private fun signUp(request: SignUpRequest) {
        // Any emitted value, success or not, re-runs routeOnStart, which then routes only by
        // whether a token is now stored.
        accountViewModel.signUp(request).observe(this, Observer {
            routeOnStart()
        })
    }

    private fun signUpWithTwitter(session: TwitterSession) {
        val id = session.userId.toString()
        val token = session.authToken.token
        val secret = session.authToken.secret
        val request = SignUpRequest(
            twitterUserId = id,
            twitterAccessToken = token,
            twitterAccessSecret = secret
        )
        signUp(request)
    }

    private fun trackScreen(name: String) {
        val values = HashMap<String, Any>()
        values["af_content_type"] = "ACTIVITY"
        AppsFlyerLib.getInstance().trackEvent(applicationContext, name, values)
    }

    private fun routeOnStart() {
        // A non-null value means the caller already chose Facebook or Twitter, so the sign-in
        // choices are skipped.
        val loginWith: LoginType? = getExtra("LOGIN_WITH")
        if (loginWith != null) {
            loginHandled = true
            showTermsOfUse(loginType = loginWith)
            // Clearing the intent lets the extra be acted on once, so the routeOnStart that
            // follows sign-up takes the token branch.
            intent = null
        } else {
            val savedToken = token.get()
            // The screen shown and the tracked event are chosen together: an empty or missing
            // token gives the sign-in screen, anything else gives the feed.
            val eventName = when {
                savedToken.isNullOrEmpty() -> {
                    showMainContent()
                    "DD_SIGN_IN_SCREEN"
                }
                else -> {
                    openMainActivity()
                    "DD_FEED_SCREEN"
                }
            }
            trackScreen(name = eventName)
        }
    }

    private fun openMainActivity() {
        startActivity<MainActivity>()
        // Finishing keeps the login screen out of the back stack.
        finish()
    }

    private fun loginWithTwitter() {
        val session = TwitterCore.getInstance().sessionManager.activeSession
        // A stored session with a token is sent to sign-up directly; otherwise the Twitter client
        // authorizes and answers through twitterCallback.
        if (session != null && session.authToken != null) {
            signUpWithTwitter(session = session)
        } else {
            twitterAuthClient.authorize(this, twitterCallback)
        }
    }

    private fun loginWithFacebook() {
        val accessToken = AccessToken.getCurrentAccessToken()
        val userId = accessToken?.userId
        // Without a current Facebook user id the callback is registered and a login with the read
        // permissions starts; its result arrives through onActivityResult and callbackManager.
        if (userId.isNullOrEmpty()) {
            LoginManager.getInstance().registerCallback(callbackManager, facebookCallback)
            LoginManager.getInstance()
                .logInWithReadPermissions(this, LoginPermissions.permissions())
        } else {
            // Reached only when the current token has a non-empty user id, so it is not null here.
            signUpWithFacebook(accessToken = AccessToken.getCurrentAccessToken())
        }
    }

    private fun showFailureToast() {
        Toast.makeText(this, R.string.failed, Toast.LENGTH_SHORT).show()
        showMainContent()
    }

    fun showTermsOfUse(loginType: LoginType) {
        val root = this.findViewById<View>(android.R.id.content) as? ViewGroup
        // Before the first setContentView the content view has no child, so no transition runs on
        // the first screen shown.
        val viewGroup = root?.getChildAt(0)?.rootView as? ViewGroup
        if (viewGroup != null) {
            TransitionManager.beginDelayedTransition(viewGroup)
        }
        val ui = LoginUi()
        val view = ui.createView(this)
        val layoutParams =
            view.layoutParams ?: ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        setContentView(view, layoutParams)
        // Accepting the terms restores the sign-in choices with animation and then starts the
        // chosen provider's login.
        ui.onAccept.onClick {
            showMainContent(true)
            onLoginTypeSelected(loginType = loginType)
        }
    }

    fun signUpWithFacebook(accessToken: AccessToken) {
        val request = SignUpRequest(
            facebookUserId = accessToken.userId,
            facebookAccessToken = accessToken.token
        )
        signUp(request)
    }

    fun showMainContent(animated: Boolean = false) {
        val root =
            this.findViewById<View>(android.R.id.content) as? ViewGroup
        val viewGroup = root?.getChildAt(0)?.rootView as? ViewGroup
        if (viewGroup != null) {
            TransitionManager.beginDelayedTransition(viewGroup)
        }
        // The animated flag is passed to LoginLayout unchanged; on the first screen and after a
        // back press it is false.
        val layout = LoginLayout(animated)
        val view = layout.createView(this)
        val layoutParams = view.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setContentView(view, layoutParams)
        layout.onFacebookSignUp.onClick {
            showTermsOfUse(loginType = LoginType.Facebook)
        }
        layout.onTwitterSignUp.onClick {
            showTermsOfUse(loginType = LoginType.Twitter)
        }
    }

    fun onLoginTypeSelected(loginType: LoginType) {
        if (loginType == LoginType.Facebook) {
            loginWithFacebook()
        } else if (loginType == LoginType.Twitter) {
            loginWithTwitter()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both SDK clients get every result, so the Twitter authorize flow and the Facebook login
        // can each complete.
        twitterAuthClient.onActivityResult(requestCode, resultCode, data)
        callbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        val root =
            this.findViewById<View>(android.R.id.content) as? ViewGroup
        val view = root?.getChildAt(0)
        // A screen whose root view has id 20 goes back to the sign-in choices,
        // unless the login type was passed in with the intent
        if (view?.id == 20 && !loginHandled) {
            showMainContent(false)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every creation, so a restored activity routes again from the intent extra and
        // the saved token.
        routeOnStart()
    }
}
