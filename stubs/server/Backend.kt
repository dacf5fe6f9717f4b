// Replacement of the app's backend for tests and the start: the in-memory state and its rules (users, tokens, SMS codes, follows, blocks, settings, messages with their layers, feeds, unlocks, claps, bookmarks, reports, chats, notifications, wallet ledger, payments) and the JSON that each viewer sees.
package server

import com.squareup.moshi.Moshi
import okhttp3.WebSocket
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/** A refusal; the dispatcher answers with [code]. */
class HttpError(val code: Int, message: String) : RuntimeException(message)

class User(val id: String, var name: String) {
    var phone: String? = null
    var facebookId: String? = null
    var twitterId: String? = null
    var verified = false
    var ducks = 0L
    var clapsReceived = 0L
    var pushToken: String? = null
    var locale: String? = null
    val following = LinkedHashSet<String>()
    val followers = LinkedHashSet<String>()
    val blocked = LinkedHashSet<String>()
    /** message id -> sequence number of the bookmark (feed order). */
    val bookmarks = LinkedHashMap<String, Long>()
    val notificationSettings = linkedMapOf(
        "muteClaps" to false, "muteComments" to false, "mutePublic" to false,
        "mutePush" to false, "muteReveals" to false, "vibrate" to true
    )
    val privacySettings = linkedMapOf("allowFullname" to true, "allowUnknown" to true)
    /** Ledger sequence seen by the last wallet-stats call. */
    var statsMark = 0L
}

/** [website] null: the server's own page /ads/{messageId}. */
class Ad(val brandName: String, val price: Long, val website: String?)

class Msg(
    val id: String, val seq: Long, val authorId: String, val createdAt: Long, val body: String,
    val price: Long, val public: Boolean, val recipients: List<String>, val textPosition: Float,
    val grid: Any?, val layers: Map<String, ByteArray>, val ad: Ad?
) {
    val unlockedBy = LinkedHashSet<String>()
    val claps = HashMap<String, Long>()
    var votesCount = 0L
    var chatsCount = 0L
    var lastComment: String? = null
    val reportedBy = HashSet<String>()
    val clickedBy = HashSet<String>()
}

class Chat(
    val id: String, val seq: Long, val messageId: String, val authorId: String, val content: String,
    val date: Long, val image: ByteArray?, val width: Int, val height: Int
)

/** [kind]: follow, reveal, clap, chat or message (new direct message). */
class Notif(
    val id: String, val seq: Long, val userId: String, val kind: String, val actorId: String?,
    val messageId: String?, val chatId: String?, val count: Long?, val claps: Long?
) { var read = false }

class LedgerRow(
    val seq: Long, val time: Long, val userId: String, val messageId: String?, val title: String?,
    val myMessage: Boolean = false, val spent: Long = 0, val earned: Long = 0, val freeDucks: Long = 0,
    val claps: Long = 0, val unlocks: Long = 0
)

class Payment(val id: String, val userId: String, val productId: String, val ducks: Long, var credited: Boolean)

private class Pending(val code: String, val phone: String, val userId: String?, val time: Long)

/** All state; every public member is synchronized on this object (the dispatcher locks it too). */
class Backend {
    companion object {
        const val STARTING_DUCKS = 100L
        const val PAGE_SIZE = 20
        const val CODE_TTL_MS = 10 * 60 * 1000L
        val PRODUCTS = mapOf("buy_coins_100" to 100L, "buy_coins_200" to 200L, "buy_coins_500" to 500L)
    }

    /** Set by [BackendServer.start]; every URL handed out starts with it. */
    @Volatile var baseUrl = "http://127.0.0.1"
    val users = LinkedHashMap<String, User>()
    /** token -> user id */
    val tokens = LinkedHashMap<String, String>()
    val messages = LinkedHashMap<String, Msg>()
    val chats = LinkedHashMap<String, Chat>()
    val notifications = LinkedHashMap<String, Notif>()
    val ledger = ArrayList<LedgerRow>()
    val payments = LinkedHashMap<String, Payment>()
    /** (phone, code) of every SMS sent, oldest first. */
    val smsLog = ArrayList<Pair<String, String>>()
    private val pendingCodes = HashMap<String, Pending>()
    private val cursors = HashMap<String, Long>()
    private val sockets = HashMap<String, MutableSet<WebSocket>>()
    private var seq = 0L
    private val random = SecureRandom()
    private val jsonAdapter = Moshi.Builder().build().adapter(Any::class.java)

    private fun next() = ++seq
    fun now() = System.currentTimeMillis()

    // ---- users and sessions -------------------------------------------------------------------

    @Synchronized fun user(id: String): User = users[id] ?: throw HttpError(404, "no user $id")

    @Synchronized fun userByToken(token: String?): User? = token?.let { tokens[it.trim()] }?.let { users[it] }

    /** A new user with [ducks] (a ledger row of free ducks when > 0). */
    @Synchronized fun createUser(
        name: String, ducks: Long = STARTING_DUCKS, phone: String? = null,
        facebookId: String? = null, twitterId: String? = null
    ): User {
        val u = User("u${next()}", name)
        u.phone = phone?.let { normalizePhone(it) ?: it }
        u.facebookId = facebookId; u.twitterId = twitterId
        users[u.id] = u
        if (ducks > 0) credit(u, ducks, null, "Welcome ducks") else u.ducks = ducks
        return u
    }

    @Synchronized fun issueToken(userId: String): String {
        user(userId)
        return UUID.randomUUID().toString().replace("-", "").also { tokens[it] = userId }
    }

    /** The user with that Facebook or Twitter id, else a new one; second = created. */
    @Synchronized fun signUp(
        facebookId: String? = null, twitterId: String? = null, name: String? = null,
        deviceInfo: String? = null, locale: String? = null
    ): Pair<User, Boolean> {
        val fb = facebookId?.takeIf { it.isNotBlank() }
        val tw = twitterId?.takeIf { it.isNotBlank() }
        if (fb == null && tw == null) throw HttpError(400, "facebookUserId or twitterUserId required; phones sign up through /user/verify")
        val found = users.values.firstOrNull { (fb != null && it.facebookId == fb) || (tw != null && it.twitterId == tw) }
        val u = found ?: createUser(
            name?.takeIf { it.isNotBlank() } ?: if (fb != null) "Facebook user $fb" else "Twitter user $tw",
            facebookId = fb, twitterId = tw
        )
        if (fb != null) u.facebookId = fb
        if (tw != null) u.twitterId = tw
        deviceInfo?.let { u.pushToken = it }
        locale?.let { u.locale = it }
        return u to (found == null)
    }

    /** Makes a 6-digit code for [phone], "sends" it (System.out, [smsLog]) and returns it. */
    @Synchronized fun requestSms(phone: String, callerId: String? = null): String {
        val number = normalizePhone(phone) ?: throw HttpError(400, "bad phone number '$phone'")
        var code: String
        do { code = String.format("%06d", random.nextInt(1_000_000)) } while (code in pendingCodes)
        pendingCodes[code] = Pending(code, number, callerId, now())
        smsLog += number to code
        println("[server] SMS to $number: your Quavetro code is $code")
        return code
    }

    /** The last code sent (to [phone], when given). */
    @Synchronized fun lastSmsCode(phone: String? = null): String? {
        val number = phone?.let { normalizePhone(it) ?: it }
        return smsLog.lastOrNull { number == null || it.first == number }?.second
    }

    /** Sets the phone of the requesting user, or logs in / creates by phone; second = created. */
    @Synchronized fun verifyCode(code: String, callerId: String? = null): Pair<User, Boolean> {
        val p = pendingCodes[code.trim()] ?: throw HttpError(400, "wrong code")
        if (now() - p.time > CODE_TTL_MS) { pendingCodes.remove(p.code); throw HttpError(400, "code expired") }
        if (p.userId != null && callerId != null && p.userId != callerId) throw HttpError(400, "wrong code")
        val owner = users.values.firstOrNull { it.phone == p.phone }
        val target = p.userId ?: callerId
        val result = if (target != null) {
            if (owner != null && owner.id != target) throw HttpError(409, "phone used by another account")
            user(target).also { it.phone = p.phone } to false
        } else {
            (owner ?: createUser("User ${p.phone.takeLast(4)}", phone = p.phone)) to (owner == null)
        }
        pendingCodes.remove(p.code)
        return result
    }

    @Synchronized fun setPushToken(userId: String, deviceInfo: String) { user(userId).pushToken = deviceInfo }

    private fun normalizePhone(raw: String): String? {
        val digits = raw.filter { it.isDigit() }
        if (digits.length !in 6..15 || raw.any { !it.isDigit() && it !in " +-()." }) return null
        return "+$digits"
    }

    // ---- social graph and settings ------------------------------------------------------------

    @Synchronized fun blockedBetween(a: String, b: String) =
        users[a]?.blocked?.contains(b) == true || users[b]?.blocked?.contains(a) == true

    @Synchronized fun follow(userId: String, targetId: String) {
        val u = user(userId); val t = user(targetId)
        if (u === t) throw HttpError(400, "cannot follow yourself")
        if (blockedBetween(u.id, t.id)) throw HttpError(403, "blocked")
        if (u.following.add(t.id)) {
            t.followers.add(u.id)
            notify(t, "follow", u.id, count = t.followers.size.toLong())
        }
    }

    @Synchronized fun unfollow(userId: String, targetId: String) {
        val u = user(userId); val t = user(targetId)
        u.following.remove(t.id); t.followers.remove(u.id)
    }

    /** Also drops the follow edges both ways. */
    @Synchronized fun block(userId: String, targetId: String) {
        val u = user(userId); val t = user(targetId)
        if (u === t) throw HttpError(400, "cannot block yourself")
        u.blocked.add(t.id)
        unfollow(u.id, t.id); unfollow(t.id, u.id)
    }

    @Synchronized fun unblock(userId: String, targetId: String) { user(userId).blocked.remove(user(targetId).id) }

    @Synchronized fun followersOf(id: String, viewerId: String) =
        user(id).followers.mapNotNull { users[it] }.filter { !blockedBetween(it.id, viewerId) }

    @Synchronized fun followingOf(id: String, viewerId: String) =
        user(id).following.mapNotNull { users[it] }.filter { !blockedBetween(it.id, viewerId) }

    @Synchronized fun blockedUsers(userId: String) = user(userId).blocked.mapNotNull { users[it] }

    /** People the user may address: followers and followed, minus blocks, by name. */
    @Synchronized fun contacts(userId: String): List<User> {
        val u = user(userId)
        return (u.followers + u.following).mapNotNull { users[it] }
            .filter { !blockedBetween(it.id, userId) }.sortedBy { displayName(it, userId).lowercase() }
    }

    /** Replaces the known boolean keys of a settings map. */
    @Synchronized fun updateSettings(settings: MutableMap<String, Boolean>, changes: Map<*, *>) {
        for ((k, v) in changes) if (k in settings) settings[k as String] = v as? Boolean ?: throw HttpError(400, "$k must be a boolean")
    }

    /** Full name, or the first name only when the user hides it from people they do not follow. */
    @Synchronized fun displayName(u: User, viewerId: String?): String =
        if (u.id == viewerId || u.privacySettings["allowFullname"] != false || viewerId in u.following) u.name
        else u.name.substringBefore(' ')

    // ---- messages -----------------------------------------------------------------------------

    @Synchronized fun canSee(viewerId: String, m: Msg) = m.authorId == viewerId ||
        (viewerId !in m.reportedBy && !blockedBetween(viewerId, m.authorId) && (m.public || viewerId in m.recipients))

    @Synchronized fun isLocked(viewerId: String, m: Msg) =
        m.authorId != viewerId && viewerId !in m.unlockedBy && (m.price > 0 || m.ad != null)

    @Synchronized fun canChat(viewerId: String, m: Msg) = canSee(viewerId, m) &&
        (m.authorId == viewerId || viewerId in m.recipients || !isLocked(viewerId, m))

    @Synchronized fun visibleMessage(viewerId: String, id: String): Msg =
        messages[id]?.takeIf { canSee(viewerId, it) } ?: throw HttpError(404, "no message $id")

    /**
     * Recipients who are unknown, blocked either way, or who allow only people they follow
     * (allowUnknown=false) are dropped; each remaining one gets a "message" notification.
     */
    @Synchronized fun createMessage(
        authorId: String, body: String = "", price: Long = 1, public: Boolean = true,
        recipients: List<String> = emptyList(), original: ByteArray = pngImage(320, 240, 0xFF3366CC.toInt()),
        censored: ByteArray = pixelate(original), textLayer: ByteArray = pngImage(320, 60, 0), textPosition: Float = 0.5f,
        grid: Any? = null, ad: Ad? = null
    ): Msg {
        user(authorId)
        if (price < 0) throw HttpError(400, "negative price")
        val allowed = recipients.map { it.trim() }.filter { it.isNotEmpty() }.distinct().filter { rid ->
            val r = users[rid]
            r != null && rid != authorId && !blockedBetween(authorId, rid) &&
                (r.privacySettings["allowUnknown"] != false || authorId in r.following)
        }
        val layers = linkedMapOf("original" to original, "censored" to censored, "textlayer" to textLayer)
        val n = next()
        val m = Msg("m$n", n, authorId, now(), body, price, public, allowed, textPosition, grid, layers, ad)
        messages[m.id] = m
        allowed.forEach { notify(user(it), "message", authorId, m.id) }
        return m
    }

    /** Messages of a feed for the viewer, newest first, paired with their order key. */
    @Synchronized fun feed(viewerId: String, feed: String, id: String = ""): List<Pair<Long, Msg>> {
        val v = user(viewerId)
        val visible = messages.values.filter { canSee(viewerId, it) }
        val list = when (feed.lowercase()) {
            "explore" -> visible.filter { it.public }.map { it.seq to it }
            "following" -> visible.filter { it.public && it.authorId in v.following }.map { it.seq to it }
            "direct" -> visible.filter {
                viewerId in it.recipients || (it.authorId == viewerId && (!it.public || it.recipients.isNotEmpty()))
            }.map { it.seq to it }
            "bookmarks" -> v.bookmarks.mapNotNull { (mid, s) -> messages[mid]?.takeIf { canSee(viewerId, it) }?.let { s to it } }
            "author" -> { val a = if (id.isBlank()) v else user(id); visible.filter { it.authorId == a.id }.map { it.seq to it } }
            else -> throw HttpError(404, "no feed $feed")
        }
        return list.sortedByDescending { it.first }
    }

    /**
     * Owner or already unlocked: no charge. Ad: free, credits the reveal price. Else 423 when
     * the balance is short; otherwise the price moves from viewer to author.
     */
    @Synchronized fun unlock(viewerId: String, messageId: String): Msg {
        val v = user(viewerId); val m = visibleMessage(viewerId, messageId)
        if (m.authorId == viewerId || viewerId in m.unlockedBy) return m
        if (m.ad != null) {
            m.unlockedBy += viewerId
            if (m.price > 0) credit(v, m.price, m.id, m.ad.brandName)
            return m
        }
        if (v.ducks < m.price) throw HttpError(423, "not enough ducks: ${v.ducks} < ${m.price}")
        val author = user(m.authorId)
        m.unlockedBy += viewerId
        if (m.price > 0) {
            v.ducks -= m.price; author.ducks += m.price
            ledger += LedgerRow(next(), now(), v.id, m.id, m.body, spent = m.price, unlocks = 1)
            ledger += LedgerRow(next(), now(), author.id, m.id, m.body, myMessage = true, earned = m.price, unlocks = 1)
        }
        notify(author, "reveal", viewerId, m.id, count = m.unlockedBy.size.toLong())
        return m
    }

    /** One clap costs the clapper one duck, which goes to the author (423 with none). */
    @Synchronized fun clap(viewerId: String, messageId: String): Msg {
        val v = user(viewerId); val m = visibleMessage(viewerId, messageId)
        if (m.authorId == viewerId) throw HttpError(403, "cannot clap your own message")
        if (v.ducks < 1) throw HttpError(423, "not enough ducks")
        val author = user(m.authorId)
        v.ducks -= 1; author.ducks += 1; author.clapsReceived += 1
        m.votesCount += 1
        val mine = (m.claps[viewerId] ?: 0L) + 1
        m.claps[viewerId] = mine
        ledger += LedgerRow(next(), now(), v.id, m.id, m.body, spent = 1, claps = 1)
        ledger += LedgerRow(next(), now(), author.id, m.id, m.body, myMessage = true, earned = 1, claps = 1)
        notify(author, "clap", viewerId, m.id, count = m.votesCount, claps = mine)
        return m
    }

    @Synchronized fun bookmark(viewerId: String, messageId: String): Msg {
        val m = visibleMessage(viewerId, messageId)
        user(viewerId).bookmarks.getOrPut(m.id) { next() }
        return m
    }

    @Synchronized fun removeBookmark(viewerId: String, messageId: String) {
        user(viewerId).bookmarks.remove(visibleMessage(viewerId, messageId).id)
    }

    /** Hides the message from the reporter. */
    @Synchronized fun report(viewerId: String, messageId: String) {
        val m = visibleMessage(viewerId, messageId)
        if (m.authorId == viewerId) throw HttpError(400, "cannot report your own message")
        m.reportedBy += viewerId
    }

    /** Owner only; removes the message, its layers, chats, bookmarks and notifications. */
    @Synchronized fun delete(viewerId: String, messageId: String) {
        val m = visibleMessage(viewerId, messageId)
        if (m.authorId != viewerId) throw HttpError(403, "not your message")
        messages.remove(m.id)
        chats.values.removeAll { it.messageId == m.id }
        notifications.values.removeAll { it.messageId == m.id }
        users.values.forEach { it.bookmarks.remove(m.id) }
    }

    /** The first visit of an ad's website credits its price. */
    @Synchronized fun click(viewerId: String, messageId: String): Msg {
        val m = visibleMessage(viewerId, messageId)
        val ad = m.ad ?: throw HttpError(400, "not an ad")
        if (m.clickedBy.add(viewerId) && ad.price > 0) credit(user(viewerId), ad.price, m.id, ad.brandName)
        return m
    }

    private fun credit(u: User, ducks: Long, messageId: String?, title: String?) {
        u.ducks += ducks
        ledger += LedgerRow(next(), now(), u.id, messageId, title, freeDucks = ducks)
    }

    /** The stored layer original, censored or textlayer (original: 403 while locked). */
    @Synchronized fun layer(viewerId: String, messageId: String, layer: String): ByteArray {
        val m = visibleMessage(viewerId, messageId)
        if (layer == "original" && isLocked(viewerId, m)) throw HttpError(403, "message is locked")
        return m.layers[layer] ?: throw HttpError(404, "no $layer layer")
    }

    // ---- chats --------------------------------------------------------------------------------

    @Synchronized fun chatsOf(viewerId: String, messageId: String): List<Chat> {
        // read while locked too: the app shows the chat only after an unlock
        val m = visibleMessage(viewerId, messageId)
        return chats.values.filter { it.messageId == m.id && !blockedBetween(viewerId, it.authorId) }.sortedByDescending { it.seq }
    }

    /** A text or image chat item; notifies the owner and earlier chatters (not the sender). */
    @Synchronized fun sendChat(viewerId: String, messageId: String, content: String, image: ByteArray? = null, requestId: String? = null): Chat {
        val m = visibleMessage(viewerId, messageId)
        if (!canChat(viewerId, m)) throw HttpError(403, "unlock the message to chat")
        if (image == null && content.isBlank()) throw HttpError(400, "empty chat message")
        val size = image?.let { imageSize(it) ?: throw HttpError(400, "unreadable image") }
        val n = next()
        val id = requestId?.takeIf { it.isNotBlank() } ?: "c$n"
        if (id in chats) throw HttpError(409, "chat id $id exists")
        val c = Chat(id, n, m.id, viewerId, content, now(), image, size?.first ?: 0, size?.second ?: 0)
        val earlier = chats.values.filter { it.messageId == m.id }.map { it.authorId }
        chats[id] = c
        m.chatsCount += 1
        if (image == null) m.lastComment = content
        (listOf(m.authorId) + earlier).distinct().filter { it != viewerId }.mapNotNull { users[it] }
            .filter { canSee(it.id, m) }.forEach { notify(it, "chat", viewerId, m.id, c.id) }
        return c
    }

    @Synchronized fun chatImage(viewerId: String, chatId: String): ByteArray {
        val c = chats[chatId] ?: throw HttpError(404, "no chat $chatId")
        val m = visibleMessage(viewerId, c.messageId)
        if (!canChat(viewerId, m)) throw HttpError(403, "no access to this chat")
        return c.image ?: throw HttpError(404, "no image")
    }

    // ---- notifications and the socket ---------------------------------------------------------

    private fun notify(to: User, kind: String, actorId: String?, messageId: String? = null, chatId: String? = null, count: Long? = null, claps: Long? = null) {
        val mute = when (kind) { "clap" -> "muteClaps"; "reveal" -> "muteReveals"; "chat" -> "muteComments"; else -> null }
        if (mute != null && to.notificationSettings[mute] == true) return
        if (actorId != null && blockedBetween(to.id, actorId)) return
        val n = next()
        val notif = Notif("n$n", n, to.id, kind, actorId, messageId, chatId, count, claps)
        notifications[notif.id] = notif
        // mutePush would stop the FCM push; FCM is outside, so only the socket pushes.
        val text = toJson(notificationJson(notif))
        sockets[to.id]?.toList()?.forEach { it.send(text) }
    }

    /** The user's notifications, newest first, without blocked actors or messages gone from view. */
    @Synchronized fun notificationsOf(userId: String): List<Notif> = notifications.values.filter { n ->
        n.userId == userId && (n.actorId == null || !blockedBetween(userId, n.actorId)) &&
            (n.messageId == null || messages[n.messageId]?.let { canSee(userId, it) } == true) &&
            (n.chatId == null || n.chatId in chats)
    }.sortedByDescending { it.seq }

    @Synchronized fun markRead(userId: String, notificationId: String): Notif {
        val n = notificationsOf(userId).firstOrNull { it.id == notificationId } ?: throw HttpError(404, "no notification $notificationId")
        n.read = true
        return n
    }

    @Synchronized fun attachSocket(userId: String, ws: WebSocket) { sockets.getOrPut(userId) { LinkedHashSet() } += ws }

    @Synchronized fun detachSocket(ws: WebSocket) { sockets.values.forEach { it.remove(ws) } }

    /** Open sockets bound to the user (a test can wait for the app's socket with it). */
    @Synchronized fun socketCount(userId: String) = sockets[userId]?.size ?: 0

    // ---- wallet -------------------------------------------------------------------------------

    @Synchronized fun ledgerOf(userId: String) = ledger.filter { it.userId == userId }.sortedByDescending { it.seq }

    /** Earnings are the `earned` column; "since last check" moves the mark. */
    @Synchronized fun walletStats(userId: String): Map<String, Long> {
        val u = user(userId); val rows = ledgerOf(userId); val t = now()
        val result = linkedMapOf(
            "earningsSinceLastCheck" to rows.filter { it.seq > u.statsMark }.sumOf { it.earned },
            "earningsInTheLast24h" to rows.filter { it.time > t - 24 * 3600 * 1000L }.sumOf { it.earned },
            "allTimeEarnings" to rows.sumOf { it.earned },
            "highestProfitMessage" to (rows.filter { it.myMessage && it.messageId != null }.groupBy { it.messageId }
                .values.maxOfOrNull { g -> g.sumOf { it.earned } } ?: 0L),
            "highestProfitComment" to 0L
        )
        u.statsMark = seq
        return result
    }

    /** Remembers a started purchase. */
    @Synchronized fun paymentStarted(userId: String, paymentId: String, productId: String) {
        user(userId)
        if (paymentId.isBlank()) throw HttpError(400, "paymentId required")
        payments.getOrPut(paymentId) { Payment(paymentId, userId, productId, PRODUCTS[productId] ?: 0, false) }
    }

    /** Credits a purchase token once; returns (balance, verification code: "OK" or why not). */
    @Synchronized fun pay(userId: String, paymentId: String, productId: String): Pair<Long, String> {
        val u = user(userId)
        if (paymentId.isBlank()) throw HttpError(400, "paymentId required")
        val amount = PRODUCTS[productId] ?: return u.ducks to "UNKNOWN_PRODUCT"
        val p = payments[paymentId]
        if (p != null && p.credited) return u.ducks to if (p.userId == userId) "OK" else "ALREADY_USED"
        if (p != null && p.userId != userId) return u.ducks to "ALREADY_USED"
        payments[paymentId] = Payment(paymentId, userId, productId, amount, true)
        credit(u, amount, null, "Purchase $productId")
        return u.ducks to "OK"
    }

    // ---- paging -------------------------------------------------------------------------------

    /** A page of [items] (newest first) for this token and list; more=false restarts. */
    @Synchronized fun <T> page(token: String, list: String, more: Boolean, items: List<T>, orderKey: (T) -> Long): Pair<List<T>, Boolean> {
        val key = "$token|$list"
        val after = if (more) cursors[key] else null
        val rest = if (after == null) items else items.filter { orderKey(it) < after }
        val page = rest.take(PAGE_SIZE)
        if (page.isNotEmpty()) cursors[key] = orderKey(page.last()) else if (!more) cursors.remove(key)
        return page to (rest.size > page.size)
    }

    // ---- JSON as the app's Moshi adapters read it ---------------------------------------------

    fun toJson(value: Any?): String = jsonAdapter.toJson(value)

    fun date(millis: Long): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(millis)

    fun avatarUrl(u: User) = "$baseUrl/static/avatar/${u.id}.png"

    /** Profile; [token] given (own session) adds ducks, phone, newUser and authToken. */
    @Synchronized fun profileJson(u: User, viewerId: String?, token: String? = null, newUser: Boolean? = null): Map<String, Any?> {
        val own = token != null && u.id == viewerId
        return linkedMapOf(
            "id" to u.id, "name" to displayName(u, viewerId), "followed" to (viewerId in u.followers),
            "photoUrl" to avatarUrl(u), "verified" to u.verified,
            "followersCount" to u.followers.size.toLong(), "followedCount" to u.following.size.toLong(),
            "clapsCount" to u.clapsReceived, "messagesCount" to messages.values.count { it.authorId == u.id }.toLong(),
            "inviteUrl" to "$baseUrl/invite/${u.id}",
            "ducks" to (if (own) u.ducks else null), "phone" to (if (own) u.phone else null),
            "newUser" to (if (own) newUser else null), "authToken" to (if (own) token else null)
        )
    }

    /** NotificationSmall */
    private fun smallJson(actor: User, forUser: String, claps: Long?) = linkedMapOf(
        "claps" to claps, "followed" to (forUser in actor.followers), "id" to actor.id,
        "name" to displayName(actor, forUser), "photoUrl" to avatarUrl(actor), "verified" to actor.verified
    )

    /** Message as [viewerId] sees it; notifications = the viewer's unread ones about it. */
    @Synchronized fun messageJson(m: Msg, viewerId: String, withNotifications: Boolean = true): Map<String, Any?> {
        val owner = m.authorId == viewerId
        return linkedMapOf(
            "id" to m.id, "createdAt" to date(m.createdAt), "body" to m.body,
            "author" to profileJson(user(m.authorId), viewerId),
            "bookmarked" to (users[viewerId]?.bookmarks?.containsKey(m.id) == true),
            "direct" to m.recipients.isNotEmpty(), "chatBlocked" to !canChat(viewerId, m),
            "chatsCount" to m.chatsCount, "inviteUrl" to "$baseUrl/invite/${m.authorId}",
            "lastComment" to m.lastComment, "locked" to isLocked(viewerId, m), "owner" to owner,
            "price" to m.price, "public" to m.public,
            "recipients" to (if (owner || viewerId in m.recipients) m.recipients.mapNotNull { users[it] }.map { profileJson(it, viewerId) } else null),
            "type" to (if (m.ad != null) "ad" else "message"), "shareUrl" to "$baseUrl/m/${m.id}",
            "textPosition" to m.textPosition, "unlocksCount" to m.unlockedBy.size.toLong(), "votesCount" to m.votesCount,
            "grid" to m.grid,
            "advertisment" to m.ad?.let {
                linkedMapOf("brandName" to it.brandName, "clicked" to (viewerId in m.clickedBy), "price" to it.price,
                    "website" to (it.website ?: "$baseUrl/ads/${m.id}"))
            },
            "notifications" to (if (withNotifications) notificationsOf(viewerId).filter { !it.read && it.messageId == m.id }.map { notificationJson(it) } else null)
        )
    }

    @Synchronized fun chatJson(c: Chat, viewerId: String): Map<String, Any?> = linkedMapOf(
        "messageId" to c.messageId, "chatMessageId" to c.id, "owner" to (c.authorId == viewerId), "content" to c.content,
        "author" to profileJson(user(c.authorId), viewerId),
        "image" to (if (c.image != null) linkedMapOf("imageWidth" to c.width, "imageHeight" to c.height) else null),
        "date" to date(c.date)
    )

    /** NotificationFull for its owner (messageV3 without its own notifications). */
    @Synchronized fun notificationJson(n: Notif): Map<String, Any?> {
        val small = n.actorId?.let { users[it] }?.let { smallJson(it, n.userId, n.claps) }
        fun of(kind: String, v: Any?) = if (n.kind == kind) v else null
        return linkedMapOf(
            "id" to n.id,
            "chat" to n.chatId?.let { chats[it] }?.let { chatJson(it, n.userId) },
            "messageV3" to n.messageId?.let { messages[it] }?.let { messageJson(it, n.userId, false) },
            "clappedBy" to of("clap", small), "clappedByCount" to of("clap", n.count),
            "followedBy" to of("follow", small), "followedByCount" to of("follow", n.count),
            "revealedBy" to of("reveal", small), "revealedByCount" to of("reveal", n.count),
            "read" to n.read
        )
    }

    fun ledgerJson(r: LedgerRow): Map<String, Any?> = linkedMapOf(
        "messageTitle" to r.title, "myMessage" to r.myMessage, "spent" to r.spent, "earned" to r.earned,
        "freeDucks" to r.freeDucks, "claps" to r.claps, "unlocks" to r.unlocks
    )
}
