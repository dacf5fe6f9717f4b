/*
 * Converts Message to and from JSON through Moshi, one property at a time. Each JSON type is
 * handled by a delegate adapter that is built once from the supplied Moshi and shared by every
 * property of that type. fromJson matches each key against a fixed name table, stores the decoded
 * value in a local nullable variable, and skips unknown keys. After the object closes, it rejects
 * missing required keys, builds the Message, and replaces recipients, grid and advertisment only
 * when their keys appeared. toJson writes every property in the same order as the name table, so
 * its output can be read back by fromJson.
 */
package com.quavetro.quavetro.v2.data.model

import com.quavetro.quavetro.v2.data.model.grid.GridStructure
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.util.Date

@Suppress("DEPRECATION")
public class MessageJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Message>() {
  /**
   * The position of each name is the index that selectName returns, and the when branches in
   * fromJson are keyed to those indexes. Adding, removing or reordering a name means renumbering
   * every branch after it; for example "recipients" is 14 because it is the fifteenth entry.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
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

  /**
   * Shared by the non-null String properties id, body, inviteUrl, type and shareUrl. fromJson
   * turns a null result from it into a JsonDataException.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "id")

  private val dateAdapter: JsonAdapter<Date> = moshi.adapter<Date>(Date::class.java,
      emptySet(), "createdAt")

  private val profileAdapter: JsonAdapter<Profile> =
      moshi.adapter<Profile>(Profile::class.java, emptySet(), "author")

  /**
   * Shared by bookmarked, direct, chatBlocked, locked, owner and public.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
      emptySet(), "bookmarked")

  /**
   * Shared by chatsCount, price, unlocksCount and votesCount.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.java, emptySet(),
      "chatsCount")

  /**
   * A separate nullable delegate, so that a JSON null for lastComment decodes to null instead of
   * failing.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(
      String::class.java, emptySet(), "lastComment")

  /**
   * The element type is built with Types.newParameterizedType because a List class literal alone
   * loses Profile to erasure.
   */
  private val nullableListOfProfileAdapter: JsonAdapter<List<Profile>?> =
      moshi.adapter<List<Profile>?>(Types.newParameterizedType(List::class.java, Profile::class.java),
      emptySet(), "recipients")

  private val floatAdapter: JsonAdapter<Float> = moshi.adapter<Float>(Float::class.java,
      emptySet(), "textPosition")

  private val nullableGridStructureAdapter: JsonAdapter<GridStructure?> =
      moshi.adapter<GridStructure?>(GridStructure::class.java, emptySet(), "grid")

  private val nullableAdsInfoAdapter: JsonAdapter<AdsInfo?> =
      moshi.adapter<AdsInfo?>(AdsInfo::class.java, emptySet(), "advertisment")

  /**
   * The list type is built the same way as for recipients. notifications is nullable and has no
   * presence flag.
   */
  private val nullableListOfNotificationFullAdapter:
      JsonAdapter<List<NotificationFull>?> =
      moshi.adapter<List<NotificationFull>?>(Types.newParameterizedType(List::class.java,
      NotificationFull::class.java), emptySet(), "notifications")

  /**
   * Only labels the adapter in logs and debugging; it has no effect on parsing.
   */
  public override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("Message").append(')') }

  /**
   * Fails with JsonDataException in two cases: a non-null property given an explicit null, or a
   * required property that is absent.
   */
  public override fun fromJson(reader: JsonReader): Message {
    // Null here means "not seen yet", and the required-property checks after the loop rely on
    // that.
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
    // A JSON null and an absent key both leave the local variable null. These flags record whether
    // the key was present, which decides whether the default value is replaced.
    var recipientsSet: Boolean = false
    var gridSet: Boolean = false
    var advertismentSet: Boolean = false
    reader.beginObject()
    // Keys may arrive in any order. A key that repeats within one object overwrites the earlier
    // value, because each branch simply assigns.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both calls are needed: skipName consumes the unmatched name and skipValue consumes its
          // whole value, including any nested content. Together they leave the reader on the next
          // name.
          reader.skipValue()
        }
        // An explicit null reaches this throw with a "Non-null value" message. That error is
        // distinct from the "Required property ... missing" error raised after the loop for an
        // absent key.
        0 -> {
          id = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'id' was null at " + reader.path)
        }
        1 -> {
          createdAt = dateAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'createdAt' was null at " + reader.path)
        }
        2 -> {
          body = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'body' was null at " + reader.path)
        }
        3 -> {
          author = profileAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'author' was null at " + reader.path)
        }
        4 -> {
          bookmarked = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'bookmarked' was null at " + reader.path)
        }
        5 -> {
          direct = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'direct' was null at " + reader.path)
        }
        6 -> {
          chatBlocked = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'chatBlocked' was null at " + reader.path)
        }
        7 -> {
          chatsCount = longAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'chatsCount' was null at " + reader.path)
        }
        8 -> {
          inviteUrl = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'inviteUrl' was null at " + reader.path)
        }
        9 -> {
          // lastComment is optional. An absent key or a null value both leave it null, with no
          // error.
          lastComment = nullableStringAdapter.fromJson(reader)
        }
        10 -> {
          locked = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'locked' was null at " + reader.path)
        }
        11 -> {
          owner = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'owner' was null at " + reader.path)
        }
        12 -> {
          price = longAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'price' was null at " + reader.path)
        }
        13 -> {
          `public` = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'public' was null at " + reader.path)
        }
        // If the key is present with a null value, recipients is set to null and the flag is
        // raised, so the default is overridden with null. If the key is absent, the flag stays
        // false and the default stays.
        14 -> {
          recipients = nullableListOfProfileAdapter.fromJson(reader)
          recipientsSet = true
        }
        15 -> {
          type = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'type' was null at " + reader.path)
        }
        16 -> {
          shareUrl = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'shareUrl' was null at " + reader.path)
        }
        17 -> {
          textPosition = floatAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'textPosition' was null at " + reader.path)
        }
        18 -> {
          unlocksCount = longAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'unlocksCount' was null at " + reader.path)
        }
        19 -> {
          votesCount = longAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'votesCount' was null at " + reader.path)
        }
        20 -> {
          // The same rule applies as for recipients. For example, "grid": null yields grid = null,
          // while omitting "grid" keeps the value Message supplies.
          grid = nullableGridStructureAdapter.fromJson(reader)
          gridSet = true
        }
        21 -> {
          advertisment = nullableAdsInfoAdapter.fromJson(reader)
          advertismentSet = true
        }
        22 -> {
          // Unlike recipients, notifications has no flag. An absent key passes null straight into
          // the constructor.
          notifications = nullableListOfNotificationFullAdapter.fromJson(reader)
        }
        else -> {
        }
      }
    }
    // The object is closed before validation, so a missing key is only detected once the whole
    // object has been consumed.
    reader.endObject()
    // Checks run in declaration order, so when several keys are absent only the first one is
    // reported, e.g. "id" before "body". Passing these checks is what lets the constructor call
    // below receive non-null values through smart casts.
    if (id == null) {
      throw JsonDataException("Required property 'id' missing at " + reader.path)
    }
    if (createdAt == null) {
      throw JsonDataException("Required property 'createdAt' missing at " + reader.path)
    }
    if (body == null) {
      throw JsonDataException("Required property 'body' missing at " + reader.path)
    }
    if (author == null) {
      throw JsonDataException("Required property 'author' missing at " + reader.path)
    }
    if (bookmarked == null) {
      throw JsonDataException("Required property 'bookmarked' missing at " + reader.path)
    }
    if (direct == null) {
      throw JsonDataException("Required property 'direct' missing at " + reader.path)
    }
    if (chatBlocked == null) {
      throw JsonDataException("Required property 'chatBlocked' missing at " + reader.path)
    }
    if (chatsCount == null) {
      throw JsonDataException("Required property 'chatsCount' missing at " + reader.path)
    }
    if (inviteUrl == null) {
      throw JsonDataException("Required property 'inviteUrl' missing at " + reader.path)
    }
    if (locked == null) {
      throw JsonDataException("Required property 'locked' missing at " + reader.path)
    }
    if (owner == null) {
      throw JsonDataException("Required property 'owner' missing at " + reader.path)
    }
    if (price == null) {
      throw JsonDataException("Required property 'price' missing at " + reader.path)
    }
    if (`public` == null) {
      throw JsonDataException("Required property 'public' missing at " + reader.path)
    }
    if (type == null) {
      throw JsonDataException("Required property 'type' missing at " + reader.path)
    }
    if (shareUrl == null) {
      throw JsonDataException("Required property 'shareUrl' missing at " + reader.path)
    }
    if (textPosition == null) {
      throw JsonDataException("Required property 'textPosition' missing at " + reader.path)
    }
    if (unlocksCount == null) {
      throw JsonDataException("Required property 'unlocksCount' missing at " + reader.path)
    }
    if (votesCount == null) {
      throw JsonDataException("Required property 'votesCount' missing at " + reader.path)
    }
    // recipients, grid and advertisment are left out of the constructor so that Message fills them
    // with its own values. The copy below then swaps in the parsed value only for keys whose flag
    // was set.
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

  /**
   * Writes all 23 names in the same order as the options table. A null Message is rejected rather
   * than written as JSON null.
   */
  public override fun toJson(writer: JsonWriter, value: Message?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("createdAt")
    dateAdapter.toJson(writer, value.createdAt)
    writer.name("body")
    stringAdapter.toJson(writer, value.body)
    writer.name("author")
    profileAdapter.toJson(writer, value.author)
    writer.name("bookmarked")
    booleanAdapter.toJson(writer, value.bookmarked)
    writer.name("direct")
    booleanAdapter.toJson(writer, value.direct)
    writer.name("chatBlocked")
    booleanAdapter.toJson(writer, value.chatBlocked)
    writer.name("chatsCount")
    longAdapter.toJson(writer, value.chatsCount)
    writer.name("inviteUrl")
    stringAdapter.toJson(writer, value.inviteUrl)
    // The nullable delegates accept null property values. When the writer's serializeNulls is off,
    // Moshi omits a name whose value is null, so the output can lack lastComment, recipients,
    // grid, advertisment or notifications.
    writer.name("lastComment")
    nullableStringAdapter.toJson(writer, value.lastComment)
    writer.name("locked")
    booleanAdapter.toJson(writer, value.locked)
    writer.name("owner")
    booleanAdapter.toJson(writer, value.owner)
    writer.name("price")
    longAdapter.toJson(writer, value.price)
    writer.name("public")
    // The name written here must stay identical to the "public" entry in options, or the output
    // would no longer round-trip through fromJson.
    booleanAdapter.toJson(writer, value.public)
    writer.name("recipients")
    nullableListOfProfileAdapter.toJson(writer, value.recipients)
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.name("shareUrl")
    stringAdapter.toJson(writer, value.shareUrl)
    writer.name("textPosition")
    floatAdapter.toJson(writer, value.textPosition)
    writer.name("unlocksCount")
    longAdapter.toJson(writer, value.unlocksCount)
    writer.name("votesCount")
    longAdapter.toJson(writer, value.votesCount)
    writer.name("grid")
    nullableGridStructureAdapter.toJson(writer, value.grid)
    writer.name("advertisment")
    nullableAdsInfoAdapter.toJson(writer, value.advertisment)
    writer.name("notifications")
    nullableListOfNotificationFullAdapter.toJson(writer, value.notifications)
    // This call closes the object opened by beginObject. Every name written above must be paired
    // with exactly one value before this point.
    writer.endObject()
  }
}
