/*
 * Checks the main screen's tabs, notifications, settings, support and wallet under Robolectric
 * against the TestServer. open() creates a signed-in user, runs a hook on the server-side user so
 * its data exists before the first load, and builds MainActivity. tab() taps a page's toggle and
 * then idles and draws frames until the ViewPager has settled on that page. icon() goes through
 * the profile tab to reach the top-bar icons. Network failures are simulated by nulling the
 * ConnectivityManager's active network info, and refusals by removing the user's tokens on the
 * server.
 */
package com.quavetro.quavetro.v2

import android.content.*
import android.content.pm.*
import android.graphics.*
import android.net.ConnectivityManager
import android.net.Uri
import android.os.*
import android.view.*
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.TestPurchases
import com.facebook.AccessToken
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.activities.*
import com.quavetro.quavetro.v2.activities.login.LoginActivity
import com.quavetro.quavetro.v2.controllers.NotificationAdapter
import com.quavetro.quavetro.v2.data.types.PageType
import com.quavetro.quavetro.v2.data.types.PageType.*
import com.quavetro.quavetro.v2.storage.adapters.*
import com.twitter.sdk.android.core.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.android.get
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import server.User
import java.time.Duration
import java.util.Collections.indexOfSubList

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val backend get() = TestServer.backend
    private lateinit var screen: ActivityController<MainActivity>
    private val main get() = screen.get()
    private val texts get() = main.root.texts()

    /**
     * idleFor moves the main looper clock forward by ms, running the delayed tasks due in that
     * time.
     */
    private fun idle(ms: Long = 1000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * True when the strings appear back to back and in order. ["Ann","0","1"].has("0","1") is
     * true, while has("Ann","1") is false.
     */
    private fun List<String>.has(vararg s: String) = indexOfSubList(this, s.toList()) >= 0
    /**
     * The first RecyclerView in the page's tree.
     */
    private fun list(page: View) = page.all().filterIsInstance<RecyclerView>().first()
    private inline fun <reified T> views() = main.root.all().filterIsInstance<T>()
    /**
     * Keeps only the User from the pair that newUser returns.
     */
    private fun user(name: String) = TestServer.newUser(name).first

    /** A new user, and the main screen as LoginActivity opens it on their stored session. */
    private fun open(before: (User) -> Unit = {}): User {
        // The hook runs before the screen is built, so the data it sets up is there at the first
        // load.
        val user = TestServer.signIn("Ann").also(before)
        screen = buildActivity(MainActivity::class.java).setup()
        return user
    }

    /** Taps the tab's button; its page, once frames have scrolled the pager to it. */
    private fun tab(type: PageType): View {
        // Maps the page type to its toggle's position, which assumes the toggles appear in that
        // order in the tree. WALLET, for example, is the third toggle.
        views<ToggleButton>()[listOf(PROFILE, BOOKMARKS, WALLET, EXPLORE, FOLLOWING, PRIVATE, PLAY).indexOf(type)].performClick()
        val pager = views<ViewPager>()[0]
        // Each round idles 100 ms and draws the tree into a 1×1 bitmap so the scroll animation
        // advances. It stops when scrollX equals currentItem times the width: for the fourth page
        // of width 1080 that is 3240.
        awaitUntil { idle(100); main.root.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))); pager.scrollX == pager.currentItem * pager.width }
        // single() fails unless exactly one page has its left edge at the pager's scroll position.
        return (0 until pager.childCount).map(pager::getChildAt).single { it.left == pager.scrollX }
    }

    private fun icon(res: Int) = tab(PROFILE).let {
        // The first shown ImageView whose drawable was created from res is clicked.
        views<ImageView>().first { it.isShown && it.drawable != null && shadowOf(it.drawable).createdFromResId == res }.performClick()
    }

    /**
     * A finished pull to refresh: Robolectric runs the spinner's animation without the draw that
     * ends it and calls the layout's listener, so the test sets the spinner and calls that listener.
     */
    private fun pull(swipe: SwipeRefreshLayout) {
        // The spinner is set first, so that the load's end can be seen when it turns off.
        swipe.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** Taps the text's button: the text itself or the clickable view around it. */
    private fun View.tap(text: String) {
        var v: View = withText(text)
        // Climbs from the text through its parents to the first clickable view, then idles one
        // second after the click.
        while (!v.isClickable) v = v.parent as View
        v.performClick(); idle()
    }

    @Test
    fun storedTokenOpensMainScreenWithServersProfile() {
        val (ann, token) = TestServer.newUser("Ann Lee", ducks = 250)
        backend.follow(user("Bob").id, ann.id)
        repeat(3) { backend.createMessage(ann.id) }
        // Storing the token before the splash is what makes it go to the main screen through
        // LoginActivity.
        app.get<TokenAdapter>().set(token)
        val splash = buildActivity(SplashActivity::class.java).setup().get()
        idle()
        // MainActivity is built from the intent that LoginActivity started.
        screen = buildActivity(MainActivity::class.java, shadowOf(next(splash, LoginActivity::class.java)).nextStartedActivity).setup()
        assertNull(shadowOf(main).nextStartedActivity) // no onboarding for a returning user
        tab(PROFILE)
        // The name is followed by the four profile counters as the server has them (one follower
        // and three messages among them), and the balance of 250 is shown as well.
        awaitUntil { texts.has("Ann Lee", "0", "1", "3", "0") && texts.contains("250") }
    }

    @Test
    fun tabsShowTheirFeedsAndScrollLoadsNextPage() {
        val ann = open {
            val bob = user("Bob")
            backend.follow(it.id, bob.id)
            // 25 messages are more than one 20-item page, so a second page must be loaded.
            repeat(25) { _ -> backend.createMessage(bob.id) }
            // A private message to the user fills the private tab.
            backend.createMessage(user("Dee").id, public = false, recipients = listOf(it.id))
        }
        val explore = list(tab(EXPLORE))
        awaitUntil { explore.adapter!!.itemCount == 21 } // a page of 20 and the loading row
        val following = list(tab(FOLLOWING))
        awaitUntil { following.adapter!!.itemCount == 21 }
        // Scrolling to the loading row at index 20 fetches the next page. Once everything is
        // loaded the count equals the server's feed, with no loading row left.
        idle(); following.scrollToPosition(20); idle()
        awaitUntil { following.adapter!!.itemCount == backend.feed(ann.id, "following").size }
        val private = tab(PRIVATE)
        awaitUntil { private.texts().has("To Ann ", "Dee") }
        // Each empty page shows only its one placeholder text.
        for ((type, empty) in listOf(PROFILE to "You haven't posted any messages yet", BOOKMARKS to "No bookmarks yet", PLAY to "Coming soon"))
            tab(type).let { page -> awaitUntil { page.texts() == listOf(empty) } }
    }

    @Test
    fun feedPulledOfflineShowsNoInternetAndTryAgainLoadsIt() {
        lateinit var bob: User
        open { bob = user("Bob"); backend.follow(it.id, bob.id); backend.createMessage(bob.id) }
        val page = tab(FOLLOWING)
        val following = list(page)
        awaitUntil { following.adapter!!.itemCount == 1 }
        val manager = app.getSystemService(ConnectivityManager::class.java)
        // The online network info is kept so it can be restored before the retry.
        val (network, online) = shadowOf(manager) to manager.activeNetworkInfo
        network.setActiveNetworkInfo(null)
        // A new message that only a successful reload can show.
        backend.createMessage(bob.id)
        pull(page.all().filterIsInstance<SwipeRefreshLayout>().single())
        awaitUntil { page.texts().has("No internet connection", "Try again") }
        network.setActiveNetworkInfo(online)
        page.tap("Try again")
        // The retry loads the second message and removes the offline notice.
        awaitUntil { following.adapter!!.itemCount == 2 && "No internet connection" !in page.texts() }
    }

    @Test
    fun notificationShowsLiveAndInListWhereSwipeOrTapMarksRead() {
        val bob = user("Bob")
        lateinit var m: server.Msg
        // The private message makes the first notification.
        val ann = open { m = backend.createMessage(bob.id, public = false, recipients = listOf(it.id)) }
        // Live notifications need the screen's socket to be connected first.
        awaitUntil { backend.socketCount(ann.id) > 0 }
        backend.follow(user("Cat").id, ann.id)
        // Waits for the banner, which shows while the list is closed, then checks that it is gone
        // within two seconds.
        awaitUntil { texts.contains("Cat now follows you") } // the banner: the list is closed
        idle(2000)
        assertFalse(texts.contains("Cat now follows you"))
        icon(R.drawable.ic_iconfinder_icon)
        val list = views<RecyclerView>().single { it.adapter is NotificationAdapter }
        awaitUntil { list.texts().toSet() == setOf("New message from Bob", "Cat now follows you") }
        backend.follow(bob.id, ann.id); backend.follow(user("Dee").id, ann.id) // two in a row, into the open list
        awaitUntil { list.texts().toSet() == setOf("New message from Bob", "Cat now follows you", "Bob now follows you", "Dee now follows you") }
        // 20 pixels below the top of the row, so the swipe lands inside it.
        val y = list.all().first { it.parent == list && it.texts() == listOf("New message from Bob") }.top + 20f
        val t = SystemClock.uptimeMillis() // a swipe to the right over that row
        // 12 events 10 ms apart, with x going from 10 to 340 in steps of 30.
        for (i in 0..11) list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10,
            when (i) { 0 -> MotionEvent.ACTION_DOWN; 11 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }, 10f + i * 30, y, 0))
        // In the server's order the message notification is last, so it alone is marked read by
        // the swipe.
        awaitUntil { idle(100); backend.notificationsOf(ann.id).map { it.read } == listOf(false, false, false, true) }
        list.tap("Bob now follows you")
        awaitUntil { backend.notificationsOf(ann.id).map { it.read } == listOf(false, true, false, true) }
        // The tap started an intent. Delivering it back to the main screen as a new intent makes
        // it open the follower's profile.
        screen.pause().newIntent(shadowOf(main).nextStartedActivity).resume()
        assertEquals(bob.id, shadowOf(main).nextStartedActivity.getStringExtra("PROFILE_ID"))
        list.tap("New message from Bob")
        val shown = shadowOf(main).nextStartedActivity
        assertEquals(ShowMessageActivity::class.java.name, shown.component!!.className)
        // The message is passed as JSON in an extra, checked here by its id.
        assertTrue(shown.getStringExtra("MESSAGE_ITEM")!!.contains("\"id\":\"${m.id}\""))
    }

    @Test
    fun notificationsPulledOfflineOrRefusedStopTheSpinner() {
        val me = open { backend.follow(user("Cat").id, it.id) }
        icon(R.drawable.ic_iconfinder_icon)
        val list = views<RecyclerView>().single { it.adapter is NotificationAdapter }
        awaitUntil { list.texts() == listOf("Cat now follows you") }
        val manager = app.getSystemService(ConnectivityManager::class.java)
        val (network, online) = shadowOf(manager) to manager.activeNetworkInfo
        network.setActiveNetworkInfo(null)
        val swipe = list.parent as SwipeRefreshLayout
        pull(swipe)
        awaitUntil { !swipe.isRefreshing }
        network.setActiveNetworkInfo(online)
        // Removing the user's tokens makes the server refuse the session, so the second refresh
        // fails on the server's side.
        backend.tokens.values.remove(me.id) // the server refuses the session from now on
        pull(swipe)
        awaitUntil { !swipe.isRefreshing }
    }

    @Test
    fun clapWithoutItsMessageOpensTheClappersProfile() {
        val bob = user("Bob") // the server leaves the message out of this one
        // A clap notification is stored with no message attached.
        open { backend.notifications["n-clap"] = server.Notif("n-clap", 0, it.id, "clap", bob.id, null, null, 1, 1) }
        icon(R.drawable.ic_iconfinder_icon)
        val list = views<RecyclerView>().single { it.adapter is NotificationAdapter }
        awaitUntil { list.texts().contains("Bob clapped for your message") }
        list.tap("Bob clapped for your message")
        assertEquals(bob.id, shadowOf(main).nextStartedActivity.getStringExtra("PROFILE_ID"))
    }

    @Test
    fun settingReachesServerAndFailurePutsLastConfirmedBack() {
        val ann = open { it.notificationSettings["muteComments"] = true; it.privacySettings["allowUnknown"] = false }
        icon(R.drawable.ic_settings_wheel)
        fun switch(text: String) = main.root.withText(text) as Switch
        val onlyFollowed = switch("Allow direct messages only from people I follow")
        awaitUntil { switch("Mute comments").isChecked && onlyFollowed.isChecked } // both loaded
        val (claps, reveals) = switch("Mute claps") to switch("Mute reveals")
        val firstName = switch("Show only my first name to people I don't follow")
        claps.performClick(); onlyFollowed.performClick()
        // A switch stays disabled while its change is pending and is enabled again once the server
        // answers.
        awaitUntil { claps.isEnabled && onlyFollowed.isEnabled }
        // Turning the follow-only switch off stores allowUnknown as true.
        assertEquals(listOf(true, true), listOf(ann.notificationSettings["muteClaps"], ann.privacySettings["allowUnknown"]))
        backend.tokens.values.remove(ann.id) // the server refuses the session from now on
        reveals.performClick(); firstName.performClick()
        awaitUntil { reveals.isEnabled && firstName.isEnabled }
        // Refused changes are undone on screen, while the earlier confirmed change stays.
        assertEquals(listOf(false, true, false), listOf(reveals, claps, firstName).map { it.isChecked })
        // The server keeps muteReveals false because the refused change never reached it.
        assertEquals(false, ann.notificationSettings["muteReveals"])
    }

    @Test
    fun disconnectingLastSocialLoginSignsOut() {
        // Signs the user in with both providers, so disconnecting one leaves the other.
        AccessToken.setCurrentAccessToken(AccessToken("fb-token", "fb-ann"))
        com.facebook.Profile.setCurrentProfile(com.facebook.Profile("fb-ann", "Ann on Facebook"))
        TwitterCore.getInstance().sessionManager.setActiveSession(TwitterSession(TwitterAuthToken("t", "s"), 7, "ann_tw"))
        open(); icon(R.drawable.ic_settings_wheel)
        main.root.tap("Ann on Facebook")
        assertTrue(!main.isFinishing && app.get<TokenAdapter>().get() != null) // Twitter still signs her in
        main.root.tap("ann_tw")
        // Disconnecting the last provider sends the app back to the splash. It finishes the main
        // screen and clears the token, the stored profile and both provider sessions.
        assertEquals(SplashActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals(listOf(true, null, null, null, null), listOf(main.isFinishing, app.get<TokenAdapter>().get(),
            app.get<ProfileAdapter>().get(), AccessToken.getCurrentAccessToken(), TwitterCore.getInstance().sessionManager.activeSession))
    }

    @Test
    fun supportStartsMail() {
        val mail = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")) // a mail app is installed
        // Registers an activity for the mail intent so that it resolves.
        shadowOf(app.packageManager).addResolveInfoForIntent(mail, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "mail"; name = "Compose" } })
        open(); icon(R.drawable.ic_settings_wheel)
        main.root.tap("Contact support")
        val sent = shadowOf(main).nextStartedActivity
        // filterEquals compares action, data, type, class and categories, but not extras, so the
        // recipient is checked separately.
        assertTrue(sent.filterEquals(mail))
        assertArrayEquals(arrayOf("support@company.example"), sent.getStringArrayExtra(Intent.EXTRA_EMAIL))
    }

    @Test
    fun walletShowsLedgerAndApprovedPurchaseIsCreditedOnce() {
        val ann = open {
            val bob = user("Bob")
            // Another user reveals the user's message, priced at 7, and the user reveals one of
            // theirs, priced at 3.
            backend.unlock(bob.id, backend.createMessage(it.id, "Sunset", price = 7).id)
            backend.unlock(it.id, backend.createMessage(bob.id, "Pier", price = 3).id)
        }
        val wallet = tab(WALLET)
        // The balance of 104 is the welcome ducks plus the 7 earned minus the 3 spent, which puts
        // the welcome ducks at 100.
        awaitUntil { texts.first() == "104" && wallet.texts().run { has("All time", "+7") && has("Highest profit from a message", "+7") && contains("+200") &&
            has("Pier", "You revealed a message", "-3", "Sunset", "Reveals of your message: 1", "+7", "Welcome ducks") } }
        // No approval is queued, so the purchase sheet cancels and nothing is credited.
        wallet.tap("+200") // cancelled in the purchase sheet
        assertTrue(backend.payments.values.none { it.userId == ann.id } && texts.first() == "104") // nothing changed
        TestPurchases.approveNextPurchase(); wallet.tap("+200")
        // 104 plus the 200 purchased gives 304.
        awaitUntil { texts.first() == "304" } // the balance in the top bar
        // A third tap, with no new approval queued, must add no second credit.
        wallet.tap("+200")
        assertEquals(listOf(200L), backend.ledgerOf(ann.id).filter { it.title!!.startsWith("Purchase") }.map { it.freeDucks })
        assertEquals(304L, ann.ducks)
    }
}
