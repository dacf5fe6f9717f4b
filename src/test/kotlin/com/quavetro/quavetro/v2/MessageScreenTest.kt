/*
 * Robolectric tests that drive the message screen end to end against the test backend. Each test
 * creates users and a message on the backend, opens MainActivity, taps the author's row in the
 * explore feed and then works the resulting ShowMessageActivity. Checks look both at the views
 * (texts, pixel colours of the image layer, started activities, popup items) and at the backend's
 * records (ducks, bookmarks, reports, chats, ad clicks). Every test calls tapRow before touching
 * the screen, because it returns only after the screen's own refetch has replaced the feed's
 * cached copy, so later waits don't race that first load. Work scheduled with delay() on the main
 * looper only moves forward through awaitClock or explicit idleFor calls.
 */
package com.quavetro.quavetro.v2

import android.Manifest
import android.content.ContentValues
import android.graphics.drawable.*
import android.os.Looper
import android.provider.MediaStore.Images.Media
import android.view.View
import android.webkit.WebView
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.facebook.share.widget.TestShares
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.activities.*
import com.quavetro.quavetro.v2.activities.adswebview.AdsWebViewActivity
import com.quavetro.quavetro.v2.activities.imagepickup.ShowImagePickupActivity
import com.quavetro.quavetro.v2.adapters.feed.FeedAdapter
import com.quavetro.quavetro.v2.net.api.FeedType.*
import com.quavetro.quavetro.v2.net.rbound.Resource
import com.quavetro.quavetro.v2.storage.repository.MessageRepository
import com.quavetro.quavetro.v2.viewmodels.FeedViewModel
import com.twitter.sdk.android.tweetcomposer.TestTweets
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.android.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Ad
import server.User
import java.time.Duration

/** The message screen, opened by a tap on the explore feed's row in MainActivity. */
@RunWith(RobolectricTestRunner::class)
class MessageScreenTest {
    /**
     * A getter, so every access reads the application Robolectric set up for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Read through a getter each time, so it follows whatever backend TestServer holds at that
     * moment.
     */
    private val backend get() = TestServer.backend
    /**
     * Opaque blue and green as ARGB ints, the form getPixel returns. The original layer is painted
     * blue and the censored one green, so layer() can tell which one is shown.
     */
    private val blue = 0xFF0000FF.toInt()
    private val green = 0xFF00FF00.toInt()

    /**
     * The nanoTime suffix makes the name unique, so tapRow's exact match on the name finds only
     * this user's row. Only the User half of the returned pair is kept.
     */
    private fun user(name: String) = TestServer.newUser(name + System.nanoTime()).first

    /**
     * Same unique suffix. The default balance of 100 is the base for the duck arithmetic in the
     * tests, for example 100 − 3 = 97 after an unlock.
     */
    private fun signedIn(name: String, ducks: Long = 100) = TestServer.signIn(name + System.nanoTime(), ducks)

    /** Original blue, censored green, of the image's size on screen, so they are drawn uncropped and can be read back. */
    private fun message(author: User, price: Long, vararg to: User, ad: Ad? = null) = backend.createMessage(author.id, "hi", price,
        recipients = to.map { it.id }, original = server.pngImage(320, 470, blue), censored = server.pngImage(320, 470, green),
        textLayer = server.pngImage(320, 60, 0x80FFFFFF.toInt()), ad = ad)

    /**
     * Taps [author]'s row; MainActivity (singleTask) gets the row's intent back and opens the message.
     * Returns once the screen's refetch of the message has replaced the feed's copy.
     */
    private fun tapRow(author: User): ShowMessageActivity {
        // setup() runs create, start and resume, so the feed starts loading at once.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // A lambda, so each poll searches again. It looks in RecyclerViews backed by a FeedAdapter
        // for a shown TextView whose text equals the author's name exactly, and returns that row's
        // ViewHolder. It stays null until the row is bound.
        val row = { main.get().root.all().filterIsInstance<RecyclerView>().filter { it.adapter is FeedAdapter }.firstNotNullOfOrNull { rv ->
            rv.all().firstOrNull { it.isShown && (it as? TextView)?.text?.toString() == author.name }?.let(rv::findContainingViewHolder) } }
        // The longer wait of 15 is used because the feed has to come from the server first.
        awaitUntil(15) { row() != null }
        // The author's cached message objects are kept so they can be compared by identity later.
        // The === check below only passes once the repository holds a new object, even if that
        // object is equal to the old one.
        val cached = feed(EXPLORE).filter { it.author.id == author.id }
        row()!!.itemView.performClick()
        // The click only records an intent. Handing it back to MainActivity through newIntent,
        // between pause and resume, copies what the system does for a singleTask activity, and
        // MainActivity then starts the message screen.
        main.newIntent(shadowOf(main.get()).nextStartedActivity).pause().resume()
        return next(main.get(), ShowMessageActivity::class.java).also { s ->
            awaitUntil(15) { s.root.texts().contains("…") && feed(EXPLORE).none { m -> cached.any { it === m } } }
            // Runs any main-looper work the refetch posted, so the views match the refetched
            // message when the caller checks them.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Moves the main looper's clock (the screens' delay()s) while waiting. */
    private fun awaitClock(done: () -> Boolean) = awaitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done() }

    /** The colour of the main image layer (after the cross-fade). */
    private fun ShowMessageActivity.layer() = root.all().filterIsInstance<ImageView>().first().drawable.let {
        ((if (it is TransitionDrawable) it.getDrawable(1) else it) as? BitmapDrawable)?.bitmap?.getPixel(0, 0)
    }

    /** Taps the action button labelled [label] once it shows. */
    private fun ShowMessageActivity.tap(label: String) {
        // Action buttons appear only after the message has loaded, so the wait comes first. The
        // click goes to the label's parent, which is the clickable container.
        awaitUntil { root.texts().contains(label) }
        (root.withText(label).parent as View).performClick()
    }

    /**
     * Opens the "…" popup and taps the entry labelled [item].
     */
    private fun ShowMessageActivity.menu(item: String) {
        root.withText("…").performClick()
        // Takes Robolectric's most recent popup window for the application, so the menu must be
        // the last popup opened.
        shadowOf(app).latestPopupWindow.contentView.withText(item).performClick()
    }

    /** The chat icon; returns the chat list. */
    private fun ShowMessageActivity.openChat(): RecyclerView {
        // The chat icon is taken to be the last shown ImageButton in the tree.
        root.all().filterIsInstance<ImageButton>().last { it.isShown }.performClick()
        // After the tap, the chat list is the first RecyclerView that is shown.
        return root.all().filterIsInstance<RecyclerView>().first { it.isShown }
    }

    /** The feed's cached list, as the main screen's tabs show it. */
    private fun feed(type: com.quavetro.quavetro.v2.net.api.FeedType) =
        (app.get<MessageRepository>().observeFeed(type, "", false, true).value as? Resource.Success)?.data.orEmpty()
    /**
     * True while the cached explore feed still holds a message with this id. Tests use it to check
     * that a message has left the feed.
     */
    private fun inExplore(id: String) = feed(EXPLORE).any { it.id == id }

    @Test
    fun lockedShowsCensoredLayerAuthorAndPriceUnlockedItsOriginal() {
        // Ann's message stays locked for me. Bob's message is unlocked directly on the backend
        // before its screen opens.
        val (author, other) = user("Ann") to user("Bob")
        val me = signedIn("Me")
        message(author, 3)
        val locked = tapRow(author)
        // While locked, the screen shows the green censored layer, the author's name, the reveal
        // button and the price 3.
        awaitUntil { locked.layer() == green && locked.root.texts().containsAll(listOf(author.name, "Reveal message", "3")) }
        backend.unlock(me.id, message(other, 3).id)
        val open = tapRow(other)
        // Unlocked: the blue original is shown and there is no reveal button.
        awaitUntil { open.layer() == blue }
        assertFalse(open.root.texts().contains("Reveal message"))
    }

    @Test
    fun unlockMovesDucksAndShowsOriginalTooFewOpensBuyDucks() {
        val (author, me) = user("Ann") to signedIn("Me")
        // Price 3. The asserted 97 and 103 are my 100 minus 3 and the author's balance raised by
        // the same 3.
        val m = message(author, 3)
        // The line is sent before the screen opens, so seeing it in the chat shows that the
        // history is fetched from the server.
        backend.sendChat(author.id, m.id, "welcome")
        val screen = tapRow(author)
        screen.tap("Reveal message")
        // The reveal's cross-fade and delays run on the main looper's clock, hence awaitClock.
        awaitClock { screen.layer() == blue && screen.root.texts().contains(author.name) }
        assertEquals(listOf(97L, 103L), listOf(me.ducks, author.ducks))
        val chat = screen.openChat() // its first page was asked for while locked
        // Chat rows are rendered as "name: content".
        awaitUntil { chat.texts().contains("${author.name}: welcome") }

        // A second user with 1 duck, fewer than the price of 3, then opens the same message.
        val poor = signedIn("Poor", ducks = 1)
        val again = tapRow(author)
        again.tap("Reveal message")
        // With too few ducks, the reveal starts ShowBuyDucksActivity instead of unlocking. peek
        // leaves the intent in the queue.
        awaitUntil { shadowOf(again).peekNextStartedActivity()?.component?.className == ShowBuyDucksActivity::class.java.name }
        // The failed attempt leaves the message locked for that user on the backend.
        assertTrue(backend.isLocked(poor.id, m))
    }

    @Test
    fun adRevealEarnsAndVisitIsReportedAfterCountdown() {
        val (brand, me) = user("Brand") to signedIn("Me")
        // Price 5. The asserted balances go from 100 to 105 after the reveal and to 115 after the
        // completed visit.
        val ad = message(brand, 5, ad = Ad(brand.name, 10, null))
        val screen = tapRow(brand)
        screen.tap("Reveal and earn")
        awaitClock { screen.root.texts().contains("Ad revealed! You earned") }
        assertEquals(105L, me.ducks)
        screen.tap("Visit website")
        // The visit intent is kept because AdsWebViewActivity is built from it twice.
        val visit = shadowOf(screen).nextStartedActivity
        val left = Robolectric.buildActivity(AdsWebViewActivity::class.java, visit).setup()
        // Robolectric's WebView loads nothing, so page-finished is fired by hand through the
        // shadow's client. This is what starts the countdown.
        left.get().root.all().filterIsInstance<WebView>().single().let { shadowOf(it).webViewClient.onPageFinished(it, shadowOf(it).lastLoadedUrl) }
        awaitUntil { left.get().root.texts().contains("Countdown 5…") }
        left.pause().stop().destroy() // left during the countdown: no visit is reported
        // Moves the looper 6 s, past the 5-second countdown. The real sleep that follows gives any
        // report sent off the main thread time to reach the backend before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        Thread.sleep(1000)
        assertFalse(me.id in ad.clickedBy)
        val web = Robolectric.buildActivity(AdsWebViewActivity::class.java, visit).setup().get() // opened again: the screen's refetch on return shows the button anew
        val page = web.root.all().filterIsInstance<WebView>().single()
        // The page loaded is the backend's ad URL for this message's id.
        assertEquals("${backend.baseUrl}/ads/${ad.id}", shadowOf(page).lastLoadedUrl)
        shadowOf(page).webViewClient.onPageFinished(page, shadowOf(page).lastLoadedUrl)
        awaitUntil { web.root.texts().contains("Countdown 5…") }
        // Nothing is reported while the countdown is still running.
        assertFalse(me.id in ad.clickedBy)
        // awaitClock drives the countdown to its end, and the visit is credited only then.
        awaitClock { web.root.texts().contains("Website visited! You earned") }
        assertEquals(115L, me.ducks)
    }

    @Test
    fun clapReachesServerAndCountGoesUp() {
        val (author, me) = user("Ann") to signedIn("Me")
        val m = message(author, 0)
        val screen = tapRow(author)
        // The clap button is the one showing the count "0" on this message.
        screen.root.withText("0").performClick()
        awaitUntil { screen.root.texts().contains("1") }
        // One clap adds a vote and costs me one duck: 100 → 99.
        assertEquals(listOf(1L, 99L), listOf(m.votesCount, me.ducks))
    }

    @Test
    fun bookmarkAndUnbookmarkReachServerAndFeedsFollow() {
        val (author, me) = user("Ann") to signedIn("Me")
        val m = message(author, 0)
        // The bookmark button is found as a shown, clickable TextView with empty text.
        val button = tapRow(author).root.all().first { it.isShown && (it as? TextView)?.text == "" && it.hasOnClickListeners() }
        // the Bookmarks tab loads its feed so
        fun bookmarks() = awaitValue(app.get<FeedViewModel>().loadFeed(BOOKMARKS)) { it is Resource.Success }.let { feed(BOOKMARKS).map { it.id } }
        button.performClick()
        // Waits for the explore cache to flip the bookmarked flag and for the button to be shown
        // again.
        awaitUntil { feed(EXPLORE).any { it.id == m.id && it.bookmarked } && button.isShown }
        // The backend's bookmark keys and the Bookmarks feed are joined, so [m.id, m.id] means
        // each holds exactly this message.
        assertEquals(listOf(m.id, m.id), me.bookmarks.keys.toList() + bookmarks())
        button.performClick()
        awaitUntil { feed(EXPLORE).any { it.id == m.id && !it.bookmarked } }
        // After the second tap, both the backend's bookmarks and the Bookmarks feed are empty.
        assertEquals(emptyList<String>(), me.bookmarks.keys.toList() + bookmarks())
    }

    @Test
    fun reportedMessageLeavesFeeds() {
        val (author, me) = user("Ann") to signedIn("Me")
        val m = message(author, 3)
        val screen = tapRow(author)
        screen.menu("Report message")
        // The screen finishes at once, while the backend report and the removal from the feed
        // arrive later.
        assertTrue(screen.isFinishing)
        awaitUntil { me.id in m.reportedBy && !inExplore(m.id) }
    }

    @Test
    fun ownersMenuSharesUrlListsRecipientsAndDeletes() {
        // The signed-in user owns the message, and Rita and Rob are its recipients.
        val (me, rita, rob) = listOf(signedIn("Own"), user("Rita"), user("Rob"))
        val m = message(me, 2, rita, rob)
        val screen = tapRow(me)
        screen.menu("Share on Facebook")
        screen.menu("Share on Twitter")
        val url = "${backend.baseUrl}/m/${m.id}"
        // Both sharing test doubles must have received the backend's public URL baseUrl/m/<id>.
        assertEquals(listOf(url, url), listOf(TestShares.lastShownContent().contentUrl.toString(), TestTweets.lastShownUrl().toString()))
        screen.menu("View recipients")
        val recipients = next(screen, ShowRecipientsActivity::class.java)
        // The title counts the two recipients.
        assertTrue(recipients.root.texts().containsAll(listOf("Recipients (2)", rita.name, rob.name)))
        // each row's seen icon: 20 dp, 16 dp from the row's end
        val dp = app.resources.displayMetrics.density
        val icons = recipients.root.all().filter { (it as? ImageView)?.drawable?.let { d -> shadowOf(d).createdFromResId } == R.drawable.ic_views_black }
        // For each icon the check is its width, and the gap from its right edge to its parent's
        // width.
        assertEquals(List(2) { listOf((20 * dp).toInt(), (16 * dp).toInt()) }, icons.map { listOf(it.width, (it.parent as View).width - it.right) })

        screen.menu("Delete message")
        // Deleting finishes the screen right away, before the server has confirmed.
        assertTrue(screen.isFinishing)
        awaitUntil { m.id !in backend.messages && !inExplore(m.id) }
    }

    @Test
    fun chatShowsServerLinesPagesOnScrollSendsAndGetsLiveLines() {
        val (me, rita) = signedIn("Own") to user("Rita")
        val m = message(me, 2, rita)
        // A second private message to Rita, so that a line on it can be shown not to leak into
        // this chat.
        val other = backend.createMessage(me.id, public = false, recipients = listOf(rita.id))
        // 25 lines, more than the first page holds.
        repeat(25) { backend.sendChat(rita.id, m.id, "line $it") }
        val screen = tapRow(me)
        // The socket must be open before live lines are sent later.
        awaitUntil { backend.socketCount(me.id) > 0 }
        val chat = screen.openChat()
        awaitUntil { chat.texts().contains("${rita.name}: line 24") }
        // 21 rows = a first page of 20 lines plus one loading row.
        assertEquals(21, chat.adapter!!.itemCount) // the first page and the loading row
        awaitUntil { chat.scrollToPosition(0); chat.texts().contains("${rita.name}: line 0") }

        screen.root.all().filterIsInstance<EditText>().first { it.isShown }.setText("hi there")
        screen.root.withText("Send").performClick()
        // The sent line reaches the backend as a chat by me on this message.
        awaitUntil { backend.chatsOf(me.id, m.id).any { it.content == "hi there" && it.authorId == me.id } }
        backend.sendChat(rita.id, other.id, "elsewhere")
        backend.sendChat(rita.id, m.id, "live")
        backend.sendChat(rita.id, m.id, "live too") // right after it
        // Scrolls to the end each poll so that both live rows get bound. Both lines must arrive
        // even though they were sent back to back.
        awaitUntil { chat.scrollToPosition(chat.adapter!!.itemCount - 1); chat.texts().containsAll(listOf("${rita.name}: live", "${rita.name}: live too")) }
        // The line sent on the other message never shows here.
        assertFalse(chat.texts().any { it.contains("elsewhere") })
    }

    @Test
    fun chatLineTheServerRefusesLeavesTheChat() {
        val (author, me) = user("Ann") to signedIn("Me")
        val m = message(author, 3).also { backend.unlock(me.id, it.id) }
        val screen = tapRow(author)
        val chat = screen.openChat()
        backend.delete(author.id, m.id) // meanwhile its author deletes it
        screen.root.all().filterIsInstance<EditText>().first { it.isShown }.setText("hi")
        screen.root.withText("Send").performClick()
        val answered = System.currentTimeMillis() + 3000 // the server's 404 is back well before
        // Waits in real time, since a refused line gives no event to wait for.
        awaitUntil { System.currentTimeMillis() > answered }
        // A line the server refused is not left in the list as a row showing just "hi".
        assertFalse(chat.texts().any { it.trim() == "hi" })
    }

    @Test
    fun imagePickedFromMediaIsUploadedAndShownInChat() {
        val me = signedIn("Own")
        val m = message(me, 2)
        val screen = tapRow(me)
        val chat = screen.openChat()
        // Lets the picker read the media store.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // A single image row in Robolectric's media store. Its bytes come from the supplier below
        // as a 64×48 blue PNG.
        val row = app.contentResolver.insert(Media.EXTERNAL_CONTENT_URI, ContentValues().apply { put(Media.DISPLAY_NAME, "pic.png") })!!
        shadowOf(app.contentResolver).registerInputStreamSupplier(row) { server.pngImage(64, 48, blue).inputStream() }
        // The camera-roll icon is found by its drawable resource id.
        screen.root.all().first { it is ImageView && it.drawable?.let { d -> shadowOf(d).createdFromResId } == R.drawable.camera_roll_black }.performClick()
        // The picker is started for a result, and that request is handed to the built picker
        // below.
        val pick = shadowOf(screen).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(ShowImagePickupActivity::class.java, pick.intent).setup().get()
        val grid = picker.root.all().filterIsInstance<GridView>().single()
        // The grid shows the one inserted row.
        awaitUntil { grid.childCount == 1 }
        grid.performItemClick(grid.getChildAt(0), 0, 0) // the row put in the media store
        // The picker's result code and intent go back to the screen, as the system would deliver
        // them.
        shadowOf(screen).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // The upload reaches the backend as a chat image with the picked size.
        awaitUntil { backend.chatsOf(me.id, m.id).any { it.width == 64 && it.height == 48 } }
        // The chat then shows a bitmap whose pixel is the picked blue.
        awaitUntil { chat.all().any { it.isShown && ((it as? ImageView)?.drawable as? BitmapDrawable)?.bitmap?.getPixel(0, 0) == blue } }
    }
}
