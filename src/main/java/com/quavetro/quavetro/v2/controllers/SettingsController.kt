/*
 * Builds an Anko-based settings screen inside a nested scroll view, with notification, privacy and
 * social-media switches plus support, terms and sign-out buttons. createView must run first
 * because it assigns every switch field. refreshButtons then reads the current Facebook token and
 * Twitter session to label the two login switches and wire their clicks. The two bind methods load
 * model values into their switch groups and report each user change as a copied model. Login,
 * logout and sign-out clicks invoke the ActionProvider-backed properties.
 */
package com.quavetro.quavetro.v2.controllers

import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Switch
import androidx.core.widget.NestedScrollView
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.activities.ShowTOSActivity
import com.quavetro.quavetro.v2.activities.blockedusers.BlockedUsersActivity
import com.quavetro.quavetro.v2.core.action.ActionProvider
import com.quavetro.quavetro.v2.data.model.NotificationSettings
import com.quavetro.quavetro.v2.data.model.PrivacySettings
import com.quavetro.quavetro.v2.styles.BoldNormalText
import com.quavetro.quavetro.v2.views.createActionButton
import com.facebook.AccessToken
import com.facebook.Profile
import com.facebook.login.LoginManager
import com.twitter.sdk.android.core.TwitterCore
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.email
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.support.v4._NestedScrollView
import org.jetbrains.anko.support.v4.nestedScrollView
import org.jetbrains.anko.switch
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * Builds the settings screen and binds its switches. Every lateinit view field is assigned in
 * createView, so refreshButtons and the bind methods must run after it, or they throw
 * UninitializedPropertyAccessException.
 */
class SettingsController : ViewFactory<NestedScrollView> {

    /**
     * Each of these is invoked as a no-argument function by click handlers in this class: onLogOut
     * from the sign-out button, the Facebook pair from the Facebook switch and the Twitter pair
     * from the Twitter switch.
     */
    val onLogOut by ActionProvider { }
    val onFacebookLogIn by ActionProvider { }
    val onFacebookLogOut by ActionProvider { }
    val onTwitterLogIn by ActionProvider { }
    val onTwitterLogOut by ActionProvider { }

    /**
     * Assigned to the scroll view built in createView so that callers can reach it afterwards.
     */
    lateinit var root: _NestedScrollView

    /**
     * Notification switches, assigned in createView and driven by bindNotificationSettings; each
     * maps to one NotificationSettings field, with muteCheers mapping to muteClaps.
     */
    private lateinit var mutePushNotifications: Switch
    private lateinit var mutePublicMessages: Switch
    private lateinit var muteReveals: Switch
    private lateinit var muteCheers: Switch
    private lateinit var muteComments: Switch

    /**
     * Privacy switches driven by bindPrivacySettings; each shows the negation of the model field
     * it writes.
     */
    private lateinit var directOnlyFromFollowed: Switch
    private lateinit var allowFirstNameOnly: Switch

    /**
     * Reads the current Facebook access token to choose the label and checked state, then replaces
     * the click listener. A non-null token shows the profile name on a checked switch, and a null
     * token shows the connect string on an unchecked one.
     */
    private fun refreshFacebookButton() {
        var loggedIn: Boolean = false
        val accessToken = AccessToken.getCurrentAccessToken()
        if (accessToken != null) {
            loggedIn = true
            facebookButton.text = Profile.getCurrentProfile().name
        } else {
            facebookButton.textResource = R.string.connect_with_facebook
        }

        facebookButton.isChecked = loggedIn
        // The token is read again at click time, so the branch follows the login state when
        // tapped. On logout the local logout runs before onFacebookLogOut is invoked. On login
        // only onFacebookLogIn is invoked, and the switch is relabelled only when refreshButtons
        // or logOutFacebook runs again.
        facebookButton.setOnClickListener {
            (if (AccessToken.getCurrentAccessToken() != null) {
                logOutFacebook()
                onFacebookLogOut
            } else {
                onFacebookLogIn
            }).invoke()
        }
    }
    /**
     * Both login switches are assigned in createView inside the social media rows; the refresh
     * methods set their text, checked state and click handling.
     */
    private lateinit var facebookButton: Switch
    private lateinit var twitterButton: Switch

    /**
     * Calls the LoginManager logout only when a token exists, then always refreshes the button, so
     * calling it while logged out just resets the label to the connect string. Because it touches
     * facebookButton, createView must have run first.
     */
    private fun logOutFacebook() {
        if (AccessToken.getCurrentAccessToken() != null) LoginManager.getInstance().logOut()

        refreshFacebookButton()
    }


    /**
     * Follows the same pattern as refreshFacebookButton, but uses the active Twitter session,
     * whose userName becomes the label.
     */
    private fun refreshTwitterButton() {

        var loggedIn: Boolean = false
        val twitterSession = TwitterCore.getInstance().sessionManager.activeSession
        if (twitterSession != null) {
            loggedIn = true
            twitterButton.text = twitterSession.userName
        } else {
            twitterButton.textResource = R.string.connect_with_twitter
        }

        twitterButton.isChecked = loggedIn
        // The session is captured when the button is refreshed
        twitterButton.setOnClickListener {
            (if (twitterSession != null) {
                logOutTwitter()
                onTwitterLogOut
            } else {
                onTwitterLogIn
            }).invoke()
        }
    }


    /**
     * Clears the active Twitter session and refreshes the button, so the label returns to
     * connect_with_twitter and the listener rebuilt from the new null session takes the login
     * branch.
     */
    private fun logOutTwitter() {
        if (TwitterCore.getInstance().sessionManager != null) TwitterCore.getInstance().sessionManager.clearActiveSession()

        refreshTwitterButton()

    }

    /**
     * Builds the whole tree in one pass and assigns root and every lateinit view field along the
     * way. Two white, elevated cards sit in a vertical layout. The first holds the notification,
     * privacy, blocked-users and social-media sections, and the second holds the three action
     * buttons.
     */
    override fun createView(parent: ViewGroup): NestedScrollView = parent.nestedScrollView {
        root = this
        backgroundColorResource = R.color.whitef3

        linearLayout {
            orientation = LinearLayout.VERTICAL

            linearLayout {
                orientation = LinearLayout.VERTICAL
                setPadding(dip(16), dip(16), dip(16), dip(16))

                textView(R.string.notifications) {
                }.apply { BoldNormalText.applyStyle(this) }

                view {
                    backgroundColorResource = R.color.light_gray
                }.lparams(matchParent, 1) {
                    bottomMargin = dip(16)
                }

                // Every setting switch uses the same padding of 8dp top and 16dp bottom. None gets
                // a listener here; the bind methods attach them.
                mutePushNotifications = switch {
                    textResource = R.string.mute_push
                    setPadding(0, dip(8), 0, dip(16))
                }
                mutePublicMessages = switch {
                    textResource = R.string.mute_public
                    setPadding(0, dip(8), 0, dip(16))
                }
                muteReveals = switch {
                    textResource = R.string.mute_reveal
                    setPadding(0, dip(8), 0, dip(16))
                }
                muteCheers = switch {
                    textResource = R.string.mute_claps
                    setPadding(0, dip(8), 0, dip(16))
                }
                muteComments = switch {
                    textResource = R.string.mute_comments
                    setPadding(0, dip(8), 0, dip(16))
                }
                textView(R.string.privacy) {
                }.apply { BoldNormalText.applyStyle(this) }.lparams(matchParent, wrapContent) {
                    topMargin = dip(32)
                }

                view {
                    backgroundColorResource = R.color.light_gray
                }.lparams(matchParent, 1) {
                    bottomMargin = dip(16)
                }

                directOnlyFromFollowed = switch {
                    textResource = R.string.allow_direct_only_follow
                    setPadding(0, dip(8), 0, dip(16))
                }
                allowFirstNameOnly = switch {
                    textResource = R.string.first_name_only_not_follow
                    setPadding(0, dip(8), 0, dip(16))
                }


                // The frame layout overlays the label at START and a fixed 56x32dp view button at
                // END. The label's 64dp end padding keeps long text from running under the button.
                frameLayout {
                    setPadding(0, dip(8), 0, dip(16))

                    textView {
                        setPadding(dip(4), dip(4), dip(64), dip(4))
                        setText(R.string.manage_blocked_user)
                    }.lparams(wrapContent, wrapContent) {
                        gravity = Gravity.START
                    }

                    val manageButton = textView {
                        backgroundResource = R.drawable.bg_button_rounded_black_inv
                        gravity = Gravity.CENTER
                        setText(R.string.view)
                    }.lparams(dip(56), dip(32)) {
                        gravity = Gravity.END
                    }

                    // Opens BlockedUsersActivity from the view's own context.
                    manageButton.setOnClickListener {
                        context.startActivity(context.intentFor<BlockedUsersActivity>())
                    }

                }.lparams(matchParent, wrapContent)


                textView(R.string.social_media) {
                }.apply { BoldNormalText.applyStyle(this) }.lparams(matchParent, wrapContent) {
                    topMargin = dip(32)
                }

                view {
                    backgroundColorResource = R.color.light_gray
                }.lparams(matchParent, 1) {
                    bottomMargin = dip(16)
                }

                linearLayout {
                    gravity = Gravity.CENTER
                    imageView {
                        setPadding(0, 0, dip(16), dip(16))
                        setImageResource(R.drawable.facebook_logo)
                    }
                    facebookButton = switch {
                        textColorResource = R.color.french_blue
                        setPadding(0, 0, 0, dip(16))
                    }.lparams(matchParent, wrapContent)
                }


                linearLayout {
                    gravity = Gravity.CENTER
                    imageView(R.drawable.twitterbird) {
                        setPadding(0, 0, dip(16), dip(16))
                    }
                    // The Twitter switch takes its initial label from the active session here. Its
                    // click listener, and the Facebook switch's label and listener, come only from
                    // refreshButtons.
                    twitterButton = switch {
                        val twitterSession = TwitterCore.getInstance().sessionManager.activeSession
                        if (twitterSession != null) {
                            text = twitterSession.userName
                        } else {
                            textResource = R.string.connect_with_twitter
                        }
                        textColorResource = R.color.azure
                        setPadding(0, 0, 0, dip(16))
                    }.lparams(matchParent, wrapContent)
                }

            }.apply {
                // The apply block runs on the finished card and sets its white background, 8F
                // elevation and centre gravity after its children are added.
                backgroundColorResource = R.color.white
                elevation = 8F
                gravity = Gravity.CENTER
            }.lparams(matchParent, wrapContent) {
                topMargin = dip(16)
                bottomMargin = dip(16)
            }
            // In the second card, contact support opens an email intent, the terms button starts
            // ShowTOSActivity, and sign out logs out of both networks.
            linearLayout {
                orientation = LinearLayout.VERTICAL
                setPadding(dip(16), dip(16), dip(16), dip(16))
                //Contact support
                createActionButton(R.string.contact_support, -1) {
                    backgroundResource = R.drawable.bg_button_rounded_black_inv
                    elevation = 0F
                    setOnClickListener {
                        context.email("support@company.example")
                    }
                }.lparams(dip(250), dip(40)) {
                    setMargins(dip(8), dip(8), dip(8), dip(8))
                }

                //Terms of Service
                createActionButton(R.string.terms_and_conditions, -1) {
                    backgroundResource = R.drawable.bg_button_rounded_black_inv
                    elevation = 0F
                    setOnClickListener {
                        context.startActivity(context.intentFor<ShowTOSActivity>())
                    }
                }.lparams(dip(250), dip(40)) {
                    setMargins(dip(8), dip(8), dip(8), dip(8))
                }

                //Sign out
                createActionButton(R.string.sign_out, -1) {
                    backgroundResource = R.drawable.bg_button_rounded_black_inv
                    elevation = 0F
                    // Logs out locally from Facebook and then Twitter, refreshing both switches,
                    // and only then invokes onLogOut.
                    onClicked {
                        logOutFacebook()
                        logOutTwitter()
                        onLogOut.invoke()
                    }
                }.lparams(dip(250), dip(40)) {
                    setMargins(dip(8), dip(8), dip(8), dip(8))
                }

            }.apply {
                backgroundColorResource = R.color.white
                elevation = 8F
                gravity = Gravity.CENTER
            }.lparams(matchParent, wrapContent) {
                topMargin = dip(16)
                bottomMargin = dip(16)
            }
        }

    }

    /**
     * Loads a NotificationSettings into the five switches and reports each user toggle to the
     * receiver as a copy of data with one field changed. Listeners are detached first, so setting
     * isChecked below does not send the receiver values that came from data.
     */
    fun bindNotificationSettings(data: NotificationSettings, receiver: (NotificationSettings) -> Unit) {

        listOf(
                mutePushNotifications to { state: Boolean -> data.copy(mutePush = state) },
                muteCheers to { state: Boolean -> data.copy(muteClaps = state) },
                muteComments to { state: Boolean -> data.copy(muteComments = state) },
                mutePublicMessages to { state: Boolean -> data.copy(mutePublic = state) },
                muteReveals to { state: Boolean -> data.copy(muteReveals = state) }
        ).let { mapping ->
            mapping.forEach { it.first.setOnCheckedChangeListener(null) }
            // Re-enables the group, undoing the disable done by the previous bind's listener.
            mapping.forEach { it.first.isEnabled = true }

            mutePushNotifications.isChecked = data.mutePush
            muteCheers.isChecked = data.muteClaps
            muteComments.isChecked = data.muteComments
            mutePublicMessages.isChecked = data.mutePublic
            muteReveals.isChecked = data.muteReveals

            // After the first toggle, every switch in the group stays disabled until bind is
            // called again, so only one change is sent per bind. For example, with
            // data.muteComments false, turning comments on sends data.copy(muteComments = true)
            // and greys out all five switches. Each copy starts from this call's data.
            mapping.forEach { pair ->
                pair.first.setOnCheckedChangeListener { _, state ->
                    receiver(pair.second(state))
                    mapping.forEach { it.first.isEnabled = false }
                }
            }
        }
    }

    /**
     * Uses the same detach, enable, set and attach sequence as bindNotificationSettings, applied
     * to the two privacy switches.
     */
    fun bindPrivacySettings(data: PrivacySettings, receiver: (PrivacySettings) -> Unit) {

        listOf(
                directOnlyFromFollowed to { state: Boolean -> data.copy(allowUnknown = !state) },
                //This switch shows the inverse of allowFullname
                allowFirstNameOnly to { state: Boolean -> data.copy(allowFullname = !state) }
        ).let { mapping ->
            mapping.forEach { it.first.setOnCheckedChangeListener(null) }
            mapping.forEach { it.first.isEnabled = true }

            // Checked means only people I follow, so it shows the negation of allowUnknown.
            directOnlyFromFollowed.isChecked = !data.allowUnknown
            // For example, allowFullname true leaves this switch off, and turning it on sends
            // data.copy(allowFullname = false).
            allowFirstNameOnly.isChecked = !data.allowFullname

            mapping.forEach { pair ->
                pair.first.setOnCheckedChangeListener { _, state ->
                    receiver(pair.second(state))
                    // As with notifications, a toggle sends the copy and disables both privacy
                    // switches until the next bind.
                    mapping.forEach { it.first.isEnabled = false }
                }
            }
        }
    }

    /**
     * Re-reads both login states and rewires the two switches. The login branches in the click
     * handlers do not relabel the switches themselves, so this call is what updates them after a
     * login.
     */
    fun refreshButtons() {
        refreshFacebookButton()
        refreshTwitterButton()
    }

}
