// Replacement of the app's backend for tests and the start: the web socket at /websock-service; the client's first text frame is its token, then each new notification of that user is pushed as NotificationFull JSON (Backend.notify).
package server

import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/** One connection; bound to a user by the first frame, closed with 1008 on an unknown token. */
class NotificationSocket(private val backend: Backend) : WebSocketListener() {
    @Volatile private var userId: String? = null

    override fun onMessage(webSocket: WebSocket, text: String) {
        if (userId != null) return // the client sends nothing after its token
        val user = backend.userByToken(text)
        if (user == null) {
            webSocket.close(1008, "unknown token")
            return
        }
        userId = user.id
        backend.attachSocket(user.id, webSocket)
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        backend.detachSocket(webSocket)
        webSocket.close(1000, null)
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = backend.detachSocket(webSocket)

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = backend.detachSocket(webSocket)
}
