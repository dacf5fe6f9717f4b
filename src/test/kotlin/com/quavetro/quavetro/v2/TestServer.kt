package com.quavetro.quavetro.v2

import com.quavetro.quavetro.v2.data.model.Profile
import com.quavetro.quavetro.v2.storage.adapters.ProfileAdapter
import com.quavetro.quavetro.v2.storage.adapters.TokenAdapter
import com.squareup.moshi.Moshi
import org.koin.android.ext.android.get
import server.Backend
import server.BackendServer
import server.User
import org.robolectric.RuntimeEnvironment

/**
 * The backend replacement (stubs/server), started once on 127.0.0.1; the app finds it through the
 * system property quavetro.server (base URL, no trailing slash).
 */
object TestServer {
    private val server: BackendServer by lazy {
        BackendServer().start().also {
            System.setProperty("quavetro.server", it.baseUrl)
            // the app of the first test started before the address was set: start it again
            RuntimeEnvironment.getApplication().onCreate()
        }
    }

    /**
     * Starts the server if needed; returns its base URL. A test class in another sandbox (another
     * GraphicsMode) has its own server and may have pointed the app at it: point it back.
     */
    fun start(): String = server.baseUrl.also {
        if (System.getProperty("quavetro.server") != it) {
            System.setProperty("quavetro.server", it)
            RuntimeEnvironment.getApplication().onCreate()
        }
    }

    /** The server's state: users, messages, notifications, ledger, SMS log… */
    val backend: Backend get() = start().let { server.backend }

    /** The last SMS code sent (to [phone], when given). */
    fun smsCode(phone: String? = null): String? = backend.lastSmsCode(phone)

    /** Another user and a session token of theirs. */
    fun newUser(name: String, ducks: Long = Backend.STARTING_DUCKS): Pair<User, String> =
        backend.createUser(name, ducks).let { it to backend.issueToken(it.id) }

    /** Another user, signed in on this device: their token and the server's profile stored as LoginActivity stores them. */
    fun signIn(name: String, ducks: Long = Backend.STARTING_DUCKS): User {
        val (user, token) = newUser(name, ducks)
        val app = RuntimeEnvironment.getApplication()
        app.get<TokenAdapter>().set(token)
        app.get<ProfileAdapter>().set(app.get<Moshi>().adapter(Profile::class.java).fromJson(backend.toJson(backend.profileJson(user, user.id, token)))!!)
        return user
    }
}
