/*
 * Robolectric tests for another user's profile, following, the followers and following lists with
 * search, blocking, and the blocked-users list. Before each test a fresh TestServer has "Me
 * Myself" signed in and Ann with three messages, so her header shows 3 messages. Activities are
 * chained by hand: open builds whatever a given activity started last, and deliverLast hands a
 * single-top or single-task activity the intent it started for itself. Follow state is read from
 * the follow buttons' background resource ids, since those buttons carry no text. Results are
 * checked on the backend's user records as well as on the screens.
 */
package com.quavetro.quavetro.v2

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.SearchView
import android.widget.TextView
import android.widget.ToggleButton
import androidx.recyclerview.widget.RecyclerView
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.activities.FollowersActivity
import com.quavetro.quavetro.v2.activities.MainActivity
import com.quavetro.quavetro.v2.activities.ShowProfileActivity
import com.quavetro.quavetro.v2.activities.blockedusers.BlockedUsersActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.android.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import server.User

/** Another user's profile, follow, their lists, block, blocked users. */
@RunWith(RobolectricTestRunner::class)
class ProfilesTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val backend get() = TestServer.backend
    /**
     * Signed in anew before each test, and the backend object is read for following and blocked
     * state.
     */
    private lateinit var me: User
    private lateinit var ann: User

    @Before
    fun signIn() {
        // The server has to run before anyone can sign in.
        TestServer.start()
        me = TestServer.signIn("Me Myself")
        ann = TestServer.newUser("Ann Author").first
        // Three messages, so the profile header's message count is 3, which annsProfile waits for.
        repeat(3) { backend.createMessage(ann.id, "hello $it") }
    }

    /** Starts the activity that [from] started last, as the system would. */
    private fun <T : Activity> open(from: Activity, type: Class<T>) =
        Robolectric.buildActivity(type, shadowOf(from).nextStartedActivity).setup()

    /** Hands a single-top/-task activity the intent it started for itself, as the system does. */
    private fun <T : Activity> ActivityController<T>.deliverLast() = pause().newIntent(shadowOf(get()).nextStartedActivity).resume()

    /** The main screen for the stored session; a tap on Ann's header on a card opens her profile. */
    private fun annsProfile(): ShowProfileActivity {
        // Built with no intent, so it opens on the stored session's feed.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        awaitUntil { main.get().root.texts().contains("Ann Author") }
        var header: View = main.get().root.withText("Ann Author")
        // Climbs from the name label to the first ancestor with a click listener, which is the
        // card's header.
        while (!header.hasOnClickListeners()) header = header.parent as View
        header.performClick()
        main.deliverLast() // the header asks MainActivity (singleTask) to open it
        // Returns once the first five texts, the header, contain the message count "3".
        return open(main.get(), ShowProfileActivity::class.java).get().apply { awaitUntil { root.texts().take(5).contains("3") } }
    }

    /** Name, following, followers, messages, claps. */
    private fun Activity.header() = root.texts().take(5)

    /** The texts shown, without the search field's. */
    private fun Activity.shown() = root.texts().filter { t -> root.all().none { it is EditText && it.text.toString() == t } }

    /** The follow buttons shown (labels drawn by their background: follow, or followed). */
    private fun Activity.followButtons() =
        root.all().filter { it is TextView && it !is EditText && it.isShown && it.hasOnClickListeners() && it.text.isEmpty() }

    /**
     * One background resource id per shown follow button, in screen order: bg_follow_label or
     * bg_following_label.
     */
    private fun Activity.badges() = followButtons().map { shadowOf(it.background).createdFromResId }

    /**
     * submit is false, so the list narrows as the query text changes.
     */
    private fun Activity.search(query: String) =
        (root.all().first { it is SearchView } as SearchView).setQuery(query, false)

    @Test
    fun anAuthorsHeaderOpensTheirProfileWithTheirMessages() {
        // Cid follows Ann, so her follower count is 1.
        backend.follow(TestServer.newUser("Cid Fan").first.id, ann.id)
        val profile = annsProfile()
        // Header order: name, following, followers, messages, claps.
        assertEquals(listOf("Ann Author", "0", "1", "3", "0"), profile.header())
        // her feed: a card for each of her messages
        val feed = profile.root.all().filterIsInstance<RecyclerView>().single()
        awaitUntil { feed.adapter?.itemCount == 3 }
    }

    @Test
    fun followAndUnfollowReachTheServerAndTheProfileFollows() {
        val profile = annsProfile()
        // A single follow button, in the not-followed state.
        assertEquals(listOf(R.drawable.bg_follow_label), profile.badges())
        profile.followButtons().single().performClick()
        // Once the server has the follow, the badge switches to followed and her followers count
        // becomes 1.
        awaitUntil { ann.id in me.following && profile.badges() == listOf(R.drawable.bg_following_label) }
        assertEquals(listOf("Ann Author", "0", "1", "3", "0"), profile.header())

        profile.followButtons().single().performClick()
        awaitUntil { ann.id !in me.following && profile.badges() == listOf(R.drawable.bg_follow_label) }
        // Unfollowing brings the followers count back to 0.
        assertEquals(listOf("Ann Author", "0", "0", "3", "0"), profile.header())

        backend.block(ann.id, me.id) // she blocks me: the server refuses, the button comes back as it was
        profile.followButtons().single().performClick()
        // The refused follow leaves the badge and the count as they were.
        awaitUntil { profile.badges() == listOf(R.drawable.bg_follow_label) }
        assertEquals(listOf("Ann Author", "0", "0", "3", "0"), profile.header())
    }

    @Test
    fun theCountersOpenTheListsAndTheSearchNarrowsThem() {
        val (bea, cid, eve) = listOf("Bea Fan", "Cid Fan", "Eve Star").map { TestServer.newUser(it).first }
        // Bea and Cid follow Ann, and Ann follows Eve: following 1, followers 2.
        backend.follow(bea.id, ann.id); backend.follow(cid.id, ann.id); backend.follow(ann.id, eve.id)
        val profile = annsProfile()
        profile.root.withText("Following").performClick()
        val following = open(profile, FollowersActivity::class.java).get()
        awaitUntil { following.shown() == listOf("Following", "Eve Star") }

        // The followers count "2" is the tap target for the followers list.
        profile.root.withText("2").performClick()
        val list = open(profile, FollowersActivity::class.java)
        val followers = list.get()
        awaitUntil { followers.shown() == listOf("Followers", "Bea Fan", "Cid Fan") }
        // The lower-case query still finds "Cid Fan".
        followers.search("cid")
        awaitUntil { followers.shown() == listOf("Followers", "Cid Fan") }
        // following Cid from the found row, then clearing the search: the row stays followed
        followers.followButtons().single().performClick()
        // The follow tap has the list start itself, and that intent is handed back here.
        list.deliverLast()
        awaitUntil { cid.id in me.following && followers.badges() == listOf(R.drawable.bg_following_label) }
        followers.search("")
        awaitUntil { followers.shown() == listOf("Followers", "Bea Fan", "Cid Fan") }
        // In list order: Bea is not followed, Cid is followed.
        assertEquals(listOf(R.drawable.bg_follow_label, R.drawable.bg_following_label), followers.badges())
        followers.search("zed")
        // A query that matches nobody shows the empty-state text.
        awaitUntil { followers.shown() == listOf("Followers", "Nobody here yet") }
    }

    @Test
    fun blockingReachesTheServerAndClosesTheProfile() {
        val profile = annsProfile()
        profile.root.withText("…").performClick()
        val sheet = shadowOf(app).latestPopupWindow.contentView
        // The sheet offers exactly block and cancel.
        assertEquals(listOf("Block user", "Cancel"), sheet.texts())
        sheet.withText("Block user").performClick()
        awaitUntil { ann.id in me.blocked }
        // The profile finishes after blocking.
        assertTrue(profile.isFinishing)
    }

    @Test
    fun theBlockedListComesFromTheServerAndUnblockRemovesTheRow() {
        val bob = TestServer.newUser("Bob Blocked").first
        backend.block(me.id, ann.id); backend.block(me.id, bob.id)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The first ToggleButton switches to my own profile.
        main.root.all().filterIsInstance<ToggleButton>().first().performClick() // own profile
        // The settings wheel is found by its drawable resource id among shown images.
        main.root.all().first { it is ImageView && it.isShown && it.drawable != null &&
            shadowOf(it.drawable).createdFromResId == R.drawable.ic_settings_wheel }.performClick()
        awaitUntil { main.root.texts().contains("Manage blocked users") }
        // The "View" next to "Manage blocked users" opens BlockedUsersActivity.
        main.root.withText("View").performClick()
        val list = open(main, BlockedUsersActivity::class.java)
        val blocked = list.get()
        // Each blocked user's row shows the name and then "Unblock".
        awaitUntil { blocked.shown() == listOf("Blocked users", "Ann Author", "Unblock", "Bob Blocked", "Unblock") }
        blocked.search("bob")
        awaitUntil { blocked.shown() == listOf("Blocked users", "Bob Blocked", "Unblock") }
        blocked.root.withText("Unblock").performClick()
        // Unblocking has the list start itself, and that intent is handed back here.
        list.deliverLast()
        awaitUntil { bob.id !in me.blocked && !blocked.root.texts().contains("Bob Blocked") }
        // Only Ann is left blocked on the server.
        assertEquals(setOf(ann.id), me.blocked)
        blocked.search("")
        awaitUntil { blocked.shown() == listOf("Blocked users", "Ann Author", "Unblock") }
    }
}
