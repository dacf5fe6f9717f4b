package com.quavetro.quavetro.v2.data.model

import com.quavetro.quavetro.v2.data.model.grid.GridStructure
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.f
import com.squareup.moshi.n
import com.squareup.moshi.p
import com.squareup.moshi.r
import java.util.Date

@Suppress("DEPRECATION")
public class MessageJsonAdapter(
  moshi: p
) : f<Message>() {
  /**
   * Branch numbers in fromJson are positions in this list, so adding, removing or reordering a
   * name here means renumbering those branches. "advertisment" must match the JSON key as spelled;
   * correcting it here alone would stop that field being read.
   */
  private val options: JsonReader.a_2 = JsonReader.a_2.a(
      "id",
      "createdAt",
      "body",
      "author",
      "bookmarked",
      "direct",
      "chatBlocked",
      "chatsCount",
      "inviteUrl",
      "lastComment",
      "locked",
      "owner",
      "price",
      "public",
      "recipients",
      "type",
      "shareUrl",
      "textPosition",
      "unlocksCount",
      "votesCount",
      "grid",
      "advertisment",
      "notifications")

  private val stringAdapter: f<String> = moshi.a<String>(String::class.java,
      emptySet(), "id")

  private val dateAdapter: f<Date> = moshi.a<Date>(Date::class.java,
      emptySet(), "createdAt")

  private val profileAdapter: f<Profile> =
      moshi.a<Profile>(Profile::class.java, emptySet(), "author")

  private val booleanAdapter: f<Boolean> = moshi.a<Boolean>(Boolean::class.java,
      emptySet(), "bookmarked")

  private val longAdapter: f<Long> = moshi.a<Long>(Long::class.java, emptySet(),
      "chatsCount")

  private val nullableStringAdapter: f<String?> = moshi.a<String?>(
      String::class.java, emptySet(), "lastComment")

  private val nullableListOfProfileAdapter: f<List<Profile>?> =
      moshi.a<List<Profile>?>(r.a(List::class.java, Profile::class.java),
      emptySet(), "recipients")

  private val floatAdapter: f<Float> = moshi.a<Float>(Float::class.java,
      emptySet(), "textPosition")

  private val nullableGridStructureAdapter: f<GridStructure?> =
      moshi.a<GridStructure?>(GridStructure::class.java, emptySet(), "grid")

  private val nullableAdsInfoAdapter: f<AdsInfo?> =
      moshi.a<AdsInfo?>(AdsInfo::class.java, emptySet(), "advertisment")

  private val nullableListOfNotificationFullAdapter:
      f<List<NotificationFull>?> =
      moshi.a<List<NotificationFull>?>(r.a(List::class.java,
      NotificationFull::class.java), emptySet(), "notifications")

  /**
   * 33 is only the starting capacity; the text built is 29 characters, and a longer name would
   * simply grow the builder.
   */
  public override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("Message").append(')') }

  /**
   * Only lastComment, recipients, grid, advertisment and notifications take a JSON null; a null
   * for any other known key throws at once. A repeated key is not rejected: the last value read
   * wins.
   */
  public override fun fromJson(reader: JsonReader): Message {
    var id: String? = null
    var createdAt: Date? = null
    var body: String? = null
    var author: Profile? = null
    var bookmarked: Boolean? = null
    var direct: Boolean? = null
    var chatBlocked: Boolean? = null
    var chatsCount: Long? = null
    var inviteUrl: String? = null
    var lastComment: String? = null
    var locked: Boolean? = null
    var owner: Boolean? = null
    var price: Long? = null
    var `public`: Boolean? = null
    var recipients: List<Profile>? = null
    var type: String? = null
    var shareUrl: String? = null
    var textPosition: Float? = null
    var unlocksCount: Long? = null
    var votesCount: Long? = null
    var grid: GridStructure? = null
    var advertisment: AdsInfo? = null
    var notifications: List<NotificationFull>? = null
    // These flags record that the key appeared, even with a null value. That lets an explicit null
    // replace the Message default, while an absent key keeps the default.
    var recipientsSet: Boolean = false
    var gridSet: Boolean = false
    var advertismentSet: Boolean = false
    reader.e()
    while (reader.g()) {
      when (reader.a(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.i()
          reader.p()
        }
        0 -> {
          id = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'id' was null at " + reader.q())
        }
        1 -> {
          createdAt = dateAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'createdAt' was null at " + reader.q())
        }
        2 -> {
          body = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'body' was null at " + reader.q())
        }
        3 -> {
          author = profileAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'author' was null at " + reader.q())
        }
        4 -> {
          bookmarked = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'bookmarked' was null at " + reader.q())
        }
        5 -> {
          direct = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'direct' was null at " + reader.q())
        }
        6 -> {
          chatBlocked = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'chatBlocked' was null at " + reader.q())
        }
        7 -> {
          chatsCount = longAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'chatsCount' was null at " + reader.q())
        }
        8 -> {
          inviteUrl = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'inviteUrl' was null at " + reader.q())
        }
        9 -> {
          // No null check and no check after the loop, so an absent key and a JSON null both leave
          // lastComment null.
          lastComment = nullableStringAdapter.fromJson(reader)
        }
        10 -> {
          locked = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'locked' was null at " + reader.q())
        }
        11 -> {
          owner = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'owner' was null at " + reader.q())
        }
        12 -> {
          price = longAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'price' was null at " + reader.q())
        }
        13 -> {
          `public` = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'public' was null at " + reader.q())
        }
        14 -> {
          // The null result is kept as is, and the flag is still set, so an explicit null
          // overrides the default list.
          recipients = nullableListOfProfileAdapter.fromJson(reader)
          recipientsSet = true
        }
        15 -> {
          type = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'type' was null at " + reader.q())
        }
        16 -> {
          shareUrl = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'shareUrl' was null at " + reader.q())
        }
        17 -> {
          textPosition = floatAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'textPosition' was null at " + reader.q())
        }
        18 -> {
          unlocksCount = longAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'unlocksCount' was null at " + reader.q())
        }
        19 -> {
          votesCount = longAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'votesCount' was null at " + reader.q())
        }
        20 -> {
          grid = nullableGridStructureAdapter.fromJson(reader)
          gridSet = true
        }
        21 -> {
          advertisment = nullableAdsInfoAdapter.fromJson(reader)
          advertismentSet = true
        }
        22 -> {
          // There is no flag here because notifications goes straight to the constructor. An
          // absent key therefore passes null explicitly rather than leaving a default in place.
          notifications = nullableListOfNotificationFullAdapter.fromJson(reader)
        }
        else -> {
        }
      }
    }
    reader.f()
    // These checks run only after the whole object has been consumed. A key present with null
    // fails inside the loop ("was null"), while a key never seen fails here ("missing"). Every
    // field except the five nullable ones is required.
    if (id == null) {
      throw JsonDataException("Required property 'id' missing at " + reader.q())
    }
    if (createdAt == null) {
      throw JsonDataException("Required property 'createdAt' missing at " + reader.q())
    }
    if (body == null) {
      throw JsonDataException("Required property 'body' missing at " + reader.q())
    }
    if (author == null) {
      throw JsonDataException("Required property 'author' missing at " + reader.q())
    }
    if (bookmarked == null) {
      throw JsonDataException("Required property 'bookmarked' missing at " + reader.q())
    }
    if (direct == null) {
      throw JsonDataException("Required property 'direct' missing at " + reader.q())
    }
    if (chatBlocked == null) {
      throw JsonDataException("Required property 'chatBlocked' missing at " + reader.q())
    }
    if (chatsCount == null) {
      throw JsonDataException("Required property 'chatsCount' missing at " + reader.q())
    }
    if (inviteUrl == null) {
      throw JsonDataException("Required property 'inviteUrl' missing at " + reader.q())
    }
    if (locked == null) {
      throw JsonDataException("Required property 'locked' missing at " + reader.q())
    }
    if (owner == null) {
      throw JsonDataException("Required property 'owner' missing at " + reader.q())
    }
    if (price == null) {
      throw JsonDataException("Required property 'price' missing at " + reader.q())
    }
    if (`public` == null) {
      throw JsonDataException("Required property 'public' missing at " + reader.q())
    }
    if (type == null) {
      throw JsonDataException("Required property 'type' missing at " + reader.q())
    }
    if (shareUrl == null) {
      throw JsonDataException("Required property 'shareUrl' missing at " + reader.q())
    }
    if (textPosition == null) {
      throw JsonDataException("Required property 'textPosition' missing at " + reader.q())
    }
    if (unlocksCount == null) {
      throw JsonDataException("Required property 'unlocksCount' missing at " + reader.q())
    }
    if (votesCount == null) {
      throw JsonDataException("Required property 'votesCount' missing at " + reader.q())
    }
    // recipients, grid and advertisment are left out, so Message's own defaults fill them first.
    // The copy below then replaces only those whose keys appeared.
    val result: Message = Message(
        id = id,
        createdAt = createdAt,
        body = body,
        author = author,
        bookmarked = bookmarked,
        direct = direct,
        chatBlocked = chatBlocked,
        chatsCount = chatsCount,
        inviteUrl = inviteUrl,
        lastComment = lastComment,
        locked = locked,
        owner = owner,
        price = price,
        public = `public`,
        type = type,
        shareUrl = shareUrl,
        textPosition = textPosition,
        unlocksCount = unlocksCount,
        votesCount = votesCount,
        notifications = notifications
    )
    // Properties with defaults are only overridden when present in the JSON.
    return result.copy(
        recipients = if (recipientsSet) recipients else result.recipients,
        grid = if (gridSet) grid else result.grid,
        advertisment = if (advertismentSet) advertisment else result.advertisment
    )
  }

  public override fun toJson(writer: n, value: Message?) {
    // A null Message is rejected rather than written as JSON null, so callers wanting null output
    // need the nullSafe wrapper named in the message.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All 23 keys are written in a fixed order, nullable ones included. Because recipients, grid
    // and advertisment keys are always present, reading this output back sets their flags and
    // never falls back to the defaults.
    writer.c()
    writer.b("id")
    stringAdapter.toJson(writer, value.id)
    writer.b("createdAt")
    dateAdapter.toJson(writer, value.createdAt)
    writer.b("body")
    stringAdapter.toJson(writer, value.body)
    writer.b("author")
    profileAdapter.toJson(writer, value.author)
    writer.b("bookmarked")
    booleanAdapter.toJson(writer, value.bookmarked)
    writer.b("direct")
    booleanAdapter.toJson(writer, value.direct)
    writer.b("chatBlocked")
    booleanAdapter.toJson(writer, value.chatBlocked)
    writer.b("chatsCount")
    longAdapter.toJson(writer, value.chatsCount)
    writer.b("inviteUrl")
    stringAdapter.toJson(writer, value.inviteUrl)
    writer.b("lastComment")
    nullableStringAdapter.toJson(writer, value.lastComment)
    writer.b("locked")
    booleanAdapter.toJson(writer, value.locked)
    writer.b("owner")
    booleanAdapter.toJson(writer, value.owner)
    writer.b("price")
    longAdapter.toJson(writer, value.price)
    writer.b("public")
    booleanAdapter.toJson(writer, value.public)
    // recipients is written here even though the constructor call in fromJson never takes it. Only
    // the copy step restores it, and only when this key is read back.
    writer.b("recipients")
    nullableListOfProfileAdapter.toJson(writer, value.recipients)
    writer.b("type")
    stringAdapter.toJson(writer, value.type)
    writer.b("shareUrl")
    stringAdapter.toJson(writer, value.shareUrl)
    writer.b("textPosition")
    floatAdapter.toJson(writer, value.textPosition)
    writer.b("unlocksCount")
    longAdapter.toJson(writer, value.unlocksCount)
    writer.b("votesCount")
    longAdapter.toJson(writer, value.votesCount)
    writer.b("grid")
    nullableGridStructureAdapter.toJson(writer, value.grid)
    writer.b("advertisment")
    nullableAdsInfoAdapter.toJson(writer, value.advertisment)
    writer.b("notifications")
    nullableListOfNotificationFullAdapter.toJson(writer, value.notifications)
    writer.d()
  }
}
