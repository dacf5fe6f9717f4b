/*
 * Keeps a WebSocket to the server's notification URL open and turns incoming JSON text frames into
 * NotificationFull objects pushed to the repository. When the socket opens it sends the auth token
 * and clears the retry count. If it fails or closes, it reconnects after 500 ms, up to five times
 * in a row, unless stopSocket has disabled respawning. The connecting and respawning flags track
 * this state, and startSocket reads connecting.
 */
package com.quavetro.quavetro.v2.storage.repository

import com.quavetro.quavetro.v2.data.model.NotificationFull
import com.quavetro.quavetro.v2.extensions.Logger
import com.quavetro.quavetro.v2.net.ServerUrls
import com.quavetro.quavetro.v2.storage.adapters.TokenAdapter
import com.squareup.moshi.Moshi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import org.koin.standalone.KoinComponent
import org.koin.standalone.get
import org.koin.standalone.inject

class WebSocketLiveData(
    private val tokenProvider: TokenAdapter,
    private val repository: NotificationRepository
) : WebSocketListener(), KoinComponent {

    private val moshi: Moshi by inject()
    private val adapter = moshi.adapter(NotificationFull::class.java)

    /**
     * Starts true so the first startSocket call opens a socket; onOpen clears it, so later
     * startSocket calls do not open a second one.
     */
    private var connecting = true
    private var respawning = true

    /**
     * Stays true until startSocket is called, so callbacks arriving before then never reconnect.
     */
    private var respawnDisabled = true
    private var retryCount = 0

    private var webSocket: WebSocket? = null

    val isConnecting: Boolean get() = connecting

    private fun sendToken(ws: WebSocket) {
        val token = tokenProvider.getToken()
        if (token == null) {
            Logger.log("no token found, dropping")
            // With no token the connection is useless, so it is closed and respawning is disabled.
            stopSocket()
        } else {
            Logger.log("sending token")
            val result = ws.send(token)
            Logger.log("sending was successful: $result")
        }
    }

    private fun setConnectionFlags(connecting: Boolean, respawning: Boolean) {
        this.connecting = connecting
        this.respawning = respawning
    }

    private fun tryRespawnSocket() {
        // retryCount is reset only in onOpen, so after five failures with no successful open, the
        // sixth callback stops retrying. connecting stays true, so a later startSocket can still
        // reconnect.
        if (respawnDisabled || retryCount >= 5) {
            setConnectionFlags(connecting = true, respawning = false)
            return
        }

        retryCount += 1
        setConnectionFlags(connecting = true, respawning = true)

        // Reconnect after a short pause
        GlobalScope.launch {
            delay(500)
            createSocket()
        }
    }

    private fun createSocket() {
        Logger.log("creating wss socket")
        val client = get<OkHttpClient>()
        val request = Request.Builder()
            .url(ServerUrls.webSocketUrl())
            .build()
        webSocket = client.newWebSocket(request, this)
        client.dispatcher().executorService().shutdown()
        Logger.log("creating wss socket: $webSocket")
    }

    private fun closeSocket() {
        // Closing leads to onClosed and tryRespawnSocket; stopSocket sets respawnDisabled first,
        // so that callback does not reconnect.
        webSocket?.close(4001, "Internal close")
        webSocket = null
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        super.onClosing(webSocket, code, reason)

        Logger.log("wss connection close: $code, $reason")
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        super.onMessage(webSocket, text)

        Logger.log("wss connection message: $text")

        try {
            // Malformed JSON is logged instead of thrown, so one bad frame does not end the
            // listener. A null result is skipped.
            val notification = adapter.fromJson(text)
            if (notification != null) {
                repository.push(notification)
            }
        } catch (ex: Exception) {
            Logger.logError(ex)
        }
    }

    /**
     * Binary frames are only logged and never reach the repository.
     */
    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        super.onMessage(webSocket, bytes)

        Logger.log("wss connection message: $bytes")
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        super.onFailure(webSocket, t, response)

        Logger.log("wss connection fail: $response")
        Logger.logError(t)

        tryRespawnSocket()
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        super.onClosed(webSocket, code, reason)

        Logger.log("wss connection closed: $code, $reason")
        tryRespawnSocket()
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        super.onOpen(webSocket, response)
        // A successful open restores the full budget of five retries.
        retryCount = 0
        setConnectionFlags(connecting = false, respawning = false)
        Logger.log("wss connection opened $response")
        sendToken(webSocket)
    }

    fun startSocket() {
        Logger.log("starting socket with respawn enabled")
        respawnDisabled = false
        if (!connecting) return
        createSocket()
    }

    fun stopSocket() {
        Logger.log("dropping socket with respawn disabled")
        respawnDisabled = true
        closeSocket()
    }

}
