// Replacement of the app's backend for tests and the start: the MockWebServer Dispatcher that routes every REST path of UserApi, MessageApi and WalletApi, the image layers and their crops, avatars, the terms-of-service page and the web socket; the server start on 127.0.0.1; the image helpers (javax.imageio).
package server

import com.squareup.moshi.Moshi
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.util.logging.Level
import java.util.logging.Logger
import javax.imageio.ImageIO
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/** Starts the replacement on 127.0.0.1 on a free port; [baseUrl] has no trailing slash. */
class BackendServer(val backend: Backend = Backend()) {
    private val server = MockWebServer()
    val baseUrl: String get() = backend.baseUrl

    fun start(): BackendServer {
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
        server.setDispatcher(BackendDispatcher(backend))
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        backend.baseUrl = "http://127.0.0.1:${server.port}"
        println("[server] listening on ${backend.baseUrl}")
        return this
    }

    fun stop() = server.shutdown()
}

class BackendDispatcher(private val backend: Backend) : Dispatcher() {
    private val crops = HashMap<String, ByteArray>()
    private val avatars = HashMap<String, ByteArray>()

    /** One request: its path arguments (the `*` of the route), body bytes and caller. */
    inner class Call(val req: RecordedRequest, val args: List<String>, val body: ByteArray) {
        val url: HttpUrl = req.requestUrl!!
        val token: String? = req.getHeader("authToken")
        val caller: User? get() = backend.userByToken(token)
        val me: User get() = caller ?: throw HttpError(401, "missing or unknown authToken")
        val more: Boolean get() = q("more")?.toBoolean() == true
        fun q(name: String): String? = url.queryParameter(name)
        fun json(): Map<*, *> = try { anyJson.fromJson(String(body, Charsets.UTF_8)) as? Map<*, *> } catch (e: Exception) { null }
            ?: throw HttpError(400, "JSON object body expected")
        /** First non-blank string among [keys] of the JSON body (numbers as integers). */
        fun str(body: Map<*, *>, vararg keys: String): String? = keys.asSequence().mapNotNull { k ->
            when (val v = body[k]) { is String -> v; is Double -> if (v % 1.0 == 0.0) v.toLong().toString() else v.toString(); null -> null; else -> v.toString() }
        }.firstOrNull { it.isNotBlank() }
    }

    private val v3 = "api/v3"
    private val routes: List<Pair<String, Call.() -> MockResponse>> = listOf(
        // session and users
        "POST $v3/user" to {
            val b = json()
            val (u, created) = backend.signUp(
                facebookId = str(b, "facebookUserId"), twitterId = str(b, "twitterUserId"),
                name = str(b, "name"), deviceInfo = str(b, "deviceInfo"), locale = str(b, "locale")
            )
            item(backend.profileJson(u, u.id, backend.issueToken(u.id), created))
        },
        "GET $v3/user" to { item(backend.profileJson(me, me.id, token)) },
        "POST $v3/user/verify" to {
            val phone = str(json(), "phone") ?: throw HttpError(400, "phone required")
            val u = caller
            backend.requestSms(phone, u?.id)
            item(u?.let { backend.profileJson(it, it.id, token) })
        },
        "POST $v3/user/verify/*" to {
            val u0 = caller
            val (u, created) = backend.verifyCode(args[0], u0?.id)
            val t = if (u0?.id == u.id) token!! else backend.issueToken(u.id)
            item(backend.profileJson(u, u.id, t, created))
        },
        "PUT $v3/user/token" to {
            backend.setPushToken(me.id, str(json(), "deviceInfo") ?: throw HttpError(400, "deviceInfo required"))
            item(backend.profileJson(me, me.id, token))
        },
        "GET $v3/user/followed" to { profiles(backend.followersOf(me.id, me.id), me.id) },
        "GET $v3/user/following" to { profiles(backend.followingOf(me.id, me.id), me.id) },
        "GET $v3/user/settings/notifications" to { item(me.notificationSettings) },
        "POST $v3/user/settings/notifications" to { val u = me; backend.updateSettings(u.notificationSettings, json()); item(u.notificationSettings) },
        "GET $v3/user/settings/privacy" to { item(me.privacySettings) },
        "POST $v3/user/settings/privacy" to { val u = me; backend.updateSettings(u.privacySettings, json()); item(u.privacySettings) },
        "GET $v3/user/contacts" to { profiles(backend.contacts(me.id), me.id) },
        "GET $v3/user/notifications" to { list(backend.notificationsOf(me.id).map { backend.notificationJson(it) }, false) },
        "POST $v3/user/notifications/*/read" to { item(backend.notificationJson(backend.markRead(me.id, args[0]))) },
        "GET $v3/users/*" to { val u = me; item(backend.profileJson(backend.user(args[0]), u.id)) },
        "GET $v3/users/*/followed" to { val u = me; profiles(backend.followersOf(args[0], u.id), u.id) },
        "GET $v3/users/*/following" to { val u = me; profiles(backend.followingOf(args[0], u.id), u.id) },
        "GET $v3/users/*/blocked" to {
            val u = me
            if (args[0] != u.id) throw HttpError(403, "only your own blocked list")
            profiles(backend.blockedUsers(u.id), u.id)
        },
        "PUT $v3/users/*/follow" to { backend.follow(me.id, args[0]); ok() },
        "DELETE $v3/users/*/follow" to { backend.unfollow(me.id, args[0]); ok() },
        "PUT $v3/users/*/block" to { backend.block(me.id, args[0]); ok() },
        "DELETE $v3/users/*/block" to { backend.unblock(me.id, args[0]); ok() },
        // messages
        "POST $v3/message" to { createMessage() },
        "GET $v3/messages/*" to { feed(args[0], "") },
        "GET $v3/messages/*/*" to { feed(args[0], args[1]) },
        "GET $v3/message/*" to { val u = me; message(backend.visibleMessage(u.id, args[0])) },
        "PUT $v3/message/*/unlock" to { message(backend.unlock(me.id, args[0])) },
        "PUT $v3/message/*/vote" to { message(backend.clap(me.id, args[0])) },
        "PUT $v3/message/*/bookmark" to { message(backend.bookmark(me.id, args[0])) },
        "DELETE $v3/message/*/bookmark" to { backend.removeBookmark(me.id, args[0]); ok() },
        "PUT $v3/message/*/report" to { backend.report(me.id, args[0]); ok() },
        "DELETE $v3/message/*/delete" to { backend.delete(me.id, args[0]); ok() },
        "PUT $v3/message/*/click" to { message(backend.click(me.id, args[0])) },
        "GET $v3/message/*/chat" to {
            val u = me
            if (args[0] in backend.chats) layer(args[0], "chat")  // a chat image: LayerType.CHAT after the chat item's id
            else {
                val all = backend.chatsOf(u.id, args[0])
                val (page, hasMore) = backend.page(token!!, "chat:${args[0]}", more, all) { it.seq }
                list(page.reversed().map { backend.chatJson(it, u.id) }, hasMore)
            }
        },
        "POST $v3/message/*/chat" to {
            val u = me
            val type = req.getHeader("Content-Type") ?: ""
            val c = if (type.startsWith("multipart/", true)) {
                val parts = parseMultipart(type, body)
                val image = (parts["image"] ?: parts.values.firstOrNull { it.filename != null })?.bytes
                    ?: throw HttpError(400, "multipart part 'image' required")
                backend.sendChat(u.id, args[0], q("content") ?: "", image, q("requestId"))
            } else backend.sendChat(u.id, args[0], q("content") ?: "")
            item(backend.chatJson(c, u.id), q("requestId"))
        },
        "GET $v3/message/*/*" to { layer(args[0], args[1]) },
        // wallet
        "POST $v3/paymentinfo/started" to {
            val b = json()
            backend.paymentStarted(me.id, str(b, "paymentId") ?: "", str(b, "productId") ?: "")
            ok()
        },
        "POST $v3/paymentinfo/payed" to {
            val b = json()
            val (ducks, code) = backend.pay(me.id, str(b, "paymentId") ?: "", str(b, "productId") ?: "")
            item(linkedMapOf("ducks" to ducks.toString(), "verificationErrorCode" to code))
        },
        "GET $v3/wallet/events" to {
            val u = me
            val (page, hasMore) = backend.page(token!!, "wallet", more, backend.ledgerOf(u.id)) { it.seq }
            list(page.map { backend.ledgerJson(it) }, hasMore)
        },
        "GET $v3/wallet/stats" to { item(backend.walletStats(me.id)) },
        // pages, pictures, socket (no auth)
        "GET api/v2/tos" to { html(tosPage(q("lang"))) },
        "GET websock-service" to {
            if (req.getHeader("Upgrade")?.equals("websocket", true) != true) throw HttpError(400, "web socket upgrade expected")
            MockResponse().withWebSocketUpgrade(NotificationSocket(backend))
        },
        "GET static/avatar/*" to {
            val u = backend.user(args[0].removeSuffix(".png"))
            image(avatars.getOrPut(u.id) { avatarPng(u.id) })
        },
        "GET m/*" to {
            val m = backend.messages[args[0]]?.takeIf { it.public } ?: throw HttpError(404, "no public message ${args[0]}")
            html(page("Quavetro", "<p>${esc(backend.displayName(backend.user(m.authorId), null))}: ${esc(m.body)}</p>"))
        },
        "GET invite/*" to { html(page("Quavetro", "<p>${esc(backend.user(args[0]).name)} invites you to Quavetro.</p>")) },
        "GET ads/*" to {
            val ad = backend.messages[args[0]]?.ad ?: throw HttpError(404, "no ad ${args[0]}")
            html(page(esc(ad.brandName), "<h1>${esc(ad.brandName)}</h1><p>Thanks for visiting.</p>"))
        }
    )

    override fun dispatch(request: RecordedRequest): MockResponse {
        val response = try {
            synchronized(backend) { route(request) }
        } catch (e: HttpError) {
            println("[server] ${e.code} ${request.method} ${request.path}: ${e.message}")
            json(e.code, linkedMapOf("error" to e.message))
        } catch (e: Exception) {
            e.printStackTrace()
            json(500, linkedMapOf("error" to e.toString()))
        }
        return response
    }

    private fun route(req: RecordedRequest): MockResponse {
        val segments = req.requestUrl?.pathSegments()?.filter { it.isNotEmpty() } ?: emptyList()
        var pathMatched = false
        for ((pattern, handler) in routes) {
            val parts = pattern.split(' ', '/')
            if (parts.size - 1 != segments.size) continue
            val args = ArrayList<String>()
            if (!segments.indices.all { i -> parts[i + 1] == "*" && args.add(segments[i]) || parts[i + 1] == segments[i] }) continue
            pathMatched = true
            if (parts[0] != req.method) continue
            return Call(req, args, req.body.readByteArray()).handler()
        }
        throw HttpError(if (pathMatched) 405 else 404, "no route")
    }

    // ---- handlers that need more than one line ------------------------------------------------

    private fun Call.createMessage(): MockResponse {
        val u = me
        val parts = parseMultipart(req.getHeader("Content-Type"), body)
        fun part(key: String) = parts.entries.firstOrNull { it.key.lowercase().contains(key) }?.value?.bytes
        val censored = part("censor") ?: throw HttpError(400, "censoredLayer part required")
        val original = part("orig") ?: throw HttpError(400, "originalLayer part required")
        val price = q("price")?.let { it.toLongOrNull() ?: throw HttpError(400, "bad price") } ?: 0L
        val position = q("textPosition")?.let { it.toFloatOrNull() ?: throw HttpError(400, "bad textPosition") } ?: 0.5f
        val grid = parts["grid"]?.let { p ->
            try { normalizeNumbers(anyJson.fromJson(String(p.bytes, Charsets.UTF_8))) }
            catch (e: Exception) { throw HttpError(400, "grid is not JSON") }
        }
        val m = backend.createMessage(
            u.id, q("body") ?: "", price, q("isPublic")?.toBoolean() ?: false,
            url.queryParameterValues("recipients").flatMap { it.split(',') }, original, censored,
            part("text") ?: throw HttpError(400, "textLayer part required"), position, grid
        )
        return message(m)
    }

    private fun Call.feed(name: String, id: String): MockResponse {
        val u = me
        val all = backend.feed(u.id, name, id)
        val (page, hasMore) = backend.page(token!!, "feed:$name:$id", more, all) { it.first }
        return list(page.map { backend.messageJson(it.second, u.id) }, hasMore)
    }

    private fun Call.message(m: Msg) = item(backend.messageJson(m, me.id))

    private fun Call.profiles(users: List<User>, viewerId: String) = list(users.map { backend.profileJson(it, viewerId) }, false)

    /**
     * GET /api/v3/message/{id}/{layer}?scale=, layer one of LayerType's values (chat: id = chat item
     * id); a _crop layer is a centre crop to the feed row's 375:190, (375 x scale) px wide.
     */
    private fun Call.layer(id: String, name: String): MockResponse {
        val u = me
        val base = name.removeSuffix("_crop")
        if (base !in listOf("chat", "textlayer", "censored", "original")) throw HttpError(404, "unknown layer $name")
        val bytes = if (base == "chat") backend.chatImage(u.id, id) else backend.layer(u.id, id, base)
        if (base == name) return image(bytes)
        val scale = q("scale")?.toFloatOrNull()?.takeIf { it > 0f && it.isFinite() } ?: 1f
        return image(crops.getOrPut("$id/$base/$scale") { cropImage(bytes, scale) })
    }

    // ---- responses ----------------------------------------------------------------------------

    private fun json(code: Int, value: Any?) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(backend.toJson(value))

    private fun item(value: Any?, requestId: String? = null) = json(200, linkedMapOf("item" to value, "requestId" to requestId))
    private fun list(values: List<Any?>, hasMore: Boolean) = json(200, linkedMapOf("collection" to values, "hasMore" to hasMore))
    private fun ok() = json(200, emptyMap<String, Any>())
    private fun html(text: String) = MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(text)
    private fun image(bytes: ByteArray) = MockResponse().setHeader("Content-Type", sniff(bytes)).setBody(Buffer().write(bytes))

    private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
    private fun page(title: String, body: String) =
        "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head><body>$body</body></html>"

    /** A plain terms page that names the language asked for. */
    private fun tosPage(lang: String?) = page("Terms of Service",
        "<h1>Terms of Service</h1><p>Language: ${esc(lang ?: "en")}</p><p>By using Quavetro you agree to these terms.</p>")
}

private val anyJson = Moshi.Builder().build().adapter(Any::class.java).lenient()

// ---- multipart/form-data ----------------------------------------------------------------------

class Part(val name: String, val filename: String?, val contentType: String?, val bytes: ByteArray)

/** The parts of a multipart body by name (okhttp 3 has no multipart reader). */
fun parseMultipart(contentType: String?, body: ByteArray): Map<String, Part> {
    val boundary = contentType?.split(';')?.map { it.trim() }?.firstOrNull { it.startsWith("boundary=", true) }
        ?.substringAfter('=')?.trim('"') ?: throw HttpError(400, "multipart body expected")
    val delimiter = "--$boundary".toByteArray()
    val parts = LinkedHashMap<String, Part>()
    var pos = indexOf(body, delimiter, 0)
    if (pos < 0) throw HttpError(400, "no multipart boundary in the body")
    while (true) {
        val afterDelimiter = pos + delimiter.size
        if (afterDelimiter + 1 < body.size && body[afterDelimiter] == '-'.code.toByte() && body[afterDelimiter + 1] == '-'.code.toByte()) break
        val start = indexOf(body, "\r\n".toByteArray(), afterDelimiter).takeIf { it >= 0 }?.plus(2) ?: break
        val next = indexOf(body, delimiter, start).takeIf { it >= 0 } ?: break
        val end = next - 2
        val headerEnd = indexOf(body, "\r\n\r\n".toByteArray(), start)
        if (headerEnd in start..end) {
            val headers = String(body, start, headerEnd - start, Charsets.ISO_8859_1).split("\r\n")
            fun header(name: String) = headers.firstOrNull { it.startsWith("$name:", true) }?.substringAfter(':')?.trim()
            val disposition = header("Content-Disposition") ?: ""
            fun param(key: String) = Regex("(?:^|;)\\s*$key\\s*=\\s*\"?([^\";]*)\"?", RegexOption.IGNORE_CASE).find(disposition)?.groupValues?.get(1)
            val name = param("name")
            if (name != null) parts[name] = Part(name, param("filename"), header("Content-Type"), body.copyOfRange(headerEnd + 4, max(headerEnd + 4, end)))
        }
        pos = next
    }
    return parts
}

private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
    outer@ for (i in max(0, from)..data.size - pattern.size) {
        for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
        return i
    }
    return -1
}

/** Moshi reads numbers as Double; integral ones go back out as integers (GridStructure's Ints). */
fun normalizeNumbers(value: Any?): Any? = when (value) {
    is Double -> if (value % 1.0 == 0.0 && value in -9.0e15..9.0e15) value.toLong() else value
    is Map<*, *> -> value.entries.associate { it.key to normalizeNumbers(it.value) }
    is List<*> -> value.map { normalizeNumbers(it) }
    else -> value
}

// ---- images -----------------------------------------------------------------------------------

fun sniff(bytes: ByteArray): String = when {
    bytes.size > 3 && bytes[0] == 0x89.toByte() && bytes[1] == 'P'.code.toByte() -> "image/png"
    bytes.size > 2 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte() -> "image/jpeg"
    bytes.size > 3 && bytes[0] == 'G'.code.toByte() && bytes[1] == 'I'.code.toByte() -> "image/gif"
    bytes.size > 12 && String(bytes, 8, 4, Charsets.ISO_8859_1) == "WEBP" -> "image/webp"
    else -> "application/octet-stream"
}

fun readImage(bytes: ByteArray): BufferedImage? = try { ImageIO.read(ByteArrayInputStream(bytes)) } catch (e: Exception) { null }

fun imageSize(bytes: ByteArray): Pair<Int, Int>? = readImage(bytes)?.let { it.width to it.height }

fun png(image: BufferedImage): ByteArray = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()

/** A PNG in two shades of [argb] (16-px checks), for messages and chats made by tests. */
fun pngImage(width: Int, height: Int, argb: Int): ByteArray {
    val image = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
    val dark = (argb and 0xFF000000.toInt()) or ((argb and 0xFEFEFE) shr 1)
    val pixels = IntArray(width * height) { i -> if ((i % width / 16 + i / width / 16) % 2 == 0) argb else dark }
    image.setRGB(0, 0, width, height, pixels, 0, width)
    return png(image)
}

/** The image with each [cell]-px square filled with its top-left colour (a censored layer for tests). */
fun pixelate(bytes: ByteArray, cell: Int = 32): ByteArray {
    val src = readImage(bytes) ?: return bytes
    val w = src.width
    val pixels = src.getRGB(0, 0, w, src.height, null, 0, w)
    val out = BufferedImage(w, src.height, BufferedImage.TYPE_INT_ARGB)
    out.setRGB(0, 0, w, src.height, IntArray(pixels.size) { i -> pixels[(i / w - i / w % cell) * w + i % w - i % w % cell] }, 0, w)
    return png(out)
}

/** Centre crop to [aspectW]:[aspectH], scaled to (aspectW x scale) px wide at most; PNG. Unreadable: unchanged. */
fun cropImage(bytes: ByteArray, scale: Float, aspectW: Int = 375, aspectH: Int = 190): ByteArray {
    val src = readImage(bytes) ?: return bytes
    val ratio = aspectW.toDouble() / aspectH
    var cw = src.width
    var ch = (cw / ratio).roundToInt()
    if (ch > src.height) { ch = src.height; cw = (ch * ratio).roundToInt() }
    cw = cw.coerceIn(1, src.width); ch = ch.coerceIn(1, src.height)
    val x = (src.width - cw) / 2
    val y = (src.height - ch) / 2
    val outW = min(cw, max(1, (aspectW * scale).roundToInt()))
    val outH = max(1, (ch.toLong() * outW / cw).toInt())
    val out = BufferedImage(outW, outH, BufferedImage.TYPE_INT_ARGB)
    val g = out.createGraphics()
    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR)
    g.drawImage(src, 0, 0, outW, outH, x, y, x + cw, y + ch, null)
    g.dispose()
    return png(out)
}

/** A round avatar in a colour taken from the user id. */
fun avatarPng(id: String, size: Int = 96): ByteArray {
    val colour = 0xFF000000.toInt() or (id.hashCode() and 0xFFFFFF) or 0x404040
    val image = BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB)
    val r = size / 2.0
    for (y in 0 until size) for (x in 0 until size) {
        val dx = x + 0.5 - r; val dy = y + 0.5 - r
        if (dx * dx + dy * dy <= r * r) image.setRGB(x, y, colour)
    }
    return png(image)
}
