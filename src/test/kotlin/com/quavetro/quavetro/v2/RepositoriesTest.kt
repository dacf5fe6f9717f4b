package com.quavetro.quavetro.v2

import com.quavetro.quavetro.v2.data.model.Message
import com.quavetro.quavetro.v2.data.model.NotificationFull
import com.quavetro.quavetro.v2.data.model.requests.SignUpRequest
import com.quavetro.quavetro.v2.net.api.FeedType
import com.quavetro.quavetro.v2.net.rbound.Resource
import com.quavetro.quavetro.v2.storage.adapters.ProfileAdapter
import com.quavetro.quavetro.v2.storage.adapters.TokenAdapter
import com.quavetro.quavetro.v2.storage.repository.MessageRepository
import com.quavetro.quavetro.v2.storage.repository.NotificationRepository
import com.quavetro.quavetro.v2.storage.repository.UpdatesRepository
import com.quavetro.quavetro.v2.storage.repository.UserRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.android.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RepositoriesTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val backend get() = TestServer.backend

    @Before
    fun signIn() {
        TestServer.start()
        val profile = awaitValue(app.get<UserRepository>().register(SignUpRequest(facebookAccessToken = "fb-token", facebookUserId = "fb-${System.nanoTime()}"))) { it is Resource.Success }
        assertEquals(app.get<TokenAdapter>().get(), (profile as Resource.Success).data.authToken)
    }

    private val me get() = backend.userByToken(app.get<TokenAdapter>().get())!!

    @Test
    fun signUpStoresTheSession() {
        assertEquals(me.id, app.get<ProfileAdapter>().get()!!.id)
        assertEquals(100L, me.ducks)
    }

    @Test
    fun exploreFeedPagesWithMore() {
        val (author, _) = TestServer.newUser("Author")
        repeat(25) { backend.createMessage(author.id, body = "m$it") }
        val repository = app.get<MessageRepository>()
        val first = awaitValue(repository.observeFeed(FeedType.EXPLORE, "", false, false)) { it is Resource.Success } as Resource.Success
        assertEquals(20, first.data.size)
        assertTrue(first.hasMore)
        assertEquals("m24", first.data[0].body)
        val all = awaitValue(repository.observeFeed(FeedType.EXPLORE, "", true, false)) { it is Resource.Success && it.data.size > 20 } as Resource.Success
        assertTrue(all.data.size >= 25)
        assertEquals("m0", all.data.last { it.author.id == author.id }.body)
    }

    private fun messageFrom(authorId: String, price: Long): Message {
        val id = backend.createMessage(authorId, price = price).id
        val feed = app.get<MessageRepository>().observeMessageById(id)
        return (awaitValue(feed) { it !is Resource.Loading } as Resource.Success).data
    }

    @Test
    fun unlockMovesDucksAndIsRefusedWhenShort() {
        val (author, _) = TestServer.newUser("Seller")
        val repository = app.get<MessageRepository>()
        val cheap = messageFrom(author.id, 30)
        assertTrue(cheap.locked)
        val unlocked = awaitValue(repository.observeUnlock(cheap))
        assertTrue(unlocked is Resource.Success && !unlocked.data.locked)
        assertEquals(70L, me.ducks)
        assertEquals(130L, author.ducks)

        val dear = awaitValue(repository.observeUnlock(messageFrom(author.id, 500)))
        assertEquals(423, (dear as Resource.Error).code)
        assertEquals(70L, me.ducks)
    }

    @Test
    fun followingChangesBothUsersCounters() {
        val (other, otherToken) = TestServer.newUser("Bob")
        val profile = awaitValue(app.get<UserRepository>().getProfile()) { it is Resource.Success } as Resource.Success
        val target = profile.data.copy(id = other.id, name = other.name)
        val followed = awaitValue(app.get<UserRepository>().followProfile(target))
        assertTrue((followed as Resource.Success).data.followed)
        val mine = backend.profileJson(me, me.id)
        val theirs = backend.profileJson(other, other.id, otherToken)
        assertEquals(1L, mine["followedCount"])
        assertEquals(1L, theirs["followersCount"])
    }

    @Test
    fun aNotificationSentOverTheSocketReachesTheRepository() {
        app.get<UpdatesRepository>().start()
        awaitUntil { backend.socketCount(me.id) > 0 }
        val (fan, _) = TestServer.newUser("Fan")
        backend.follow(fan.id, me.id)
        val pushed: NotificationFull = awaitValue(app.get<NotificationRepository>().getReadData())
        assertEquals(fan.id, pushed.followedBy?.id)
        app.get<UpdatesRepository>().stop()
    }
}
