package com.quavetro.quavetro.v2.controllers

import com.quavetro.quavetro.v2.core.action.ActionProvider
import com.quavetro.quavetro.v2.viewmodels.AccountViewModel

// The main screen's controller as MainActivity names it (MainPageUi builds the screen), and what its
// account() and session() hand MainActivity: the settings panel's sign-in events and the session.
typealias MainController = MainPageUi

/**
 * The settings panel's account controls: refresh re-reads the Facebook and Twitter sessions, each
 * button is one of the panel's events.
 */
class AccountControls(private val settings: SettingsController) {
    fun refresh() = settings.refreshButtons()
    fun logoutButton() = EventButton(settings.onLogOut)
    fun facebookLoginButton() = EventButton(settings.onFacebookLogIn)
    fun facebookLogoutButton() = EventButton(settings.onFacebookLogOut)
    fun twitterLoginButton() = EventButton(settings.onTwitterLogIn)
    fun twitterLogoutButton() = EventButton(settings.onTwitterLogOut)
}

/**
 * An event seen as a button: onClick sets what it runs, performClick runs it.
 */
class EventButton(private val event: ActionProvider<Unit>.Action) {
    fun onClick(listener: () -> Unit) = event(listener)
    fun performClick() = event()
}

/**
 * The signed-in session: clear drops the stored profile and token.
 */
class Session(private val account: AccountViewModel) {
    fun clear() = account.logout()
}
