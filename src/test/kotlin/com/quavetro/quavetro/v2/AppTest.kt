package com.quavetro.quavetro.v2

import androidx.lifecycle.ViewModel
import com.quavetro.quavetro.v2.controllers.NotificationViewModel
import com.quavetro.quavetro.v2.net.api.MessageApi
import com.quavetro.quavetro.v2.net.api.UserApi
import com.quavetro.quavetro.v2.net.api.WalletApi
import com.quavetro.quavetro.v2.net.interceptor.HttpLogger
import com.quavetro.quavetro.v2.storage.adapters.IidTokenAdapter
import com.quavetro.quavetro.v2.storage.local.ProfileStorage
import com.quavetro.quavetro.v2.storage.repository.MessageRepository
import com.quavetro.quavetro.v2.storage.repository.NotificationRepository
import com.quavetro.quavetro.v2.storage.repository.UpdatesRepository
import com.quavetro.quavetro.v2.storage.repository.UserRepository
import com.quavetro.quavetro.v2.storage.simpledata.ProfileData
import com.quavetro.quavetro.v2.storage.simpledata.TokenData
import com.quavetro.quavetro.v2.viewmodels.AccountViewModel
import com.quavetro.quavetro.v2.viewmodels.BillingRepository
import com.quavetro.quavetro.v2.viewmodels.BillingViewModel
import com.quavetro.quavetro.v2.viewmodels.BlockedUserViewModel
import com.quavetro.quavetro.v2.viewmodels.ChatViewModel
import com.quavetro.quavetro.v2.viewmodels.ContactsViewModel
import com.quavetro.quavetro.v2.viewmodels.FeedViewModel
import com.quavetro.quavetro.v2.viewmodels.FollowersViewModel
import com.quavetro.quavetro.v2.viewmodels.MessageViewModel
import com.quavetro.quavetro.v2.viewmodels.ProfileViewModel
import com.quavetro.quavetro.v2.viewmodels.WalletViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.android.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun startsTheAppAndResolvesEveryDeclaredClass() {
        assertTrue(app is App)
        // repositories and the socket are shared, the view models come new
        assertSame(app.get<MessageRepository>(), app.get<MessageRepository>())
        assertSame(app.get<NotificationRepository>(), app.get<NotificationRepository>())
        assertSame(app.get<UserRepository>(), app.get<UserRepository>())
        assertNotNull(app.get<BillingRepository>())
        assertNotNull(app.get<File>("AttachmentDir"))
        assertNotNull(app.get<MessageApi>())
        assertNotNull(app.get<UserApi>())
        assertNotNull(app.get<WalletApi>())
        assertNotNull(app.get<UpdatesRepository>())
        assertNotNull(app.get<HttpLogger>())
        assertNotNull(app.get<IidTokenAdapter>())
        listOf(
            app.get<NotificationViewModel>(), app.get<FollowersViewModel>(), app.get<BlockedUserViewModel>(),
            app.get<WalletViewModel>(), app.get<ContactsViewModel>(), app.get<ChatViewModel>(),
            app.get<MessageViewModel>(), app.get<FeedViewModel>(), app.get<AccountViewModel>(),
            app.get<ProfileViewModel>(), app.get<BillingViewModel>()
        ).forEach { assertTrue(it is ViewModel) }
    }

    @Test
    fun theSessionIsReadUnderEveryNameFromTheSameKeys() {
        val token = app.get<TokenData>()
        assertNull(token.get())
        app.get<com.quavetro.quavetro.v2.storage.adapters.TokenAdapter>().set("t1")
        assertEquals("t1", token.get())
        assertEquals("t1", token.authToken())
        val profile = com.quavetro.quavetro.v2.data.model.Profile(id = "u1", name = "Ann")
        app.get<ProfileData>().set(profile)
        assertEquals("Ann", app.get<ProfileStorage>().profile()?.name)
        // sign-out clears both
        app.get<AccountViewModel>().logout()
        assertNull(token.get())
        assertNull(app.get<ProfileStorage>().profile())
    }
}
