/*
 * Converts NotificationFull to and from JSON objects with Moshi, resolving one delegate adapter
 * per property type in the constructor. fromJson gathers values into nullable locals while walking
 * the object and builds the result only after the closing brace, so required-field checks come
 * last. toJson writes all ten names in a fixed order and rejects a null root.
 */
package com.quavetro.quavetro.v2.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class NotificationFullJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<NotificationFull>() {
  /**
   * Positions here are the indices selectName returns, so "id" is case 0 and "read" is case 9;
   * reordering or inserting a name shifts every case in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "chat", "messageV3",
      "clappedBy", "clappedByCount", "followedBy", "followedByCount", "revealedBy",
      "revealedByCount", "read")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableChatItemAdapter: JsonAdapter<ChatItem?> = moshi.adapter(ChatItem::class.java,
      emptySet(), "chat")

  private val nullableMessageAdapter: JsonAdapter<Message?> = moshi.adapter(Message::class.java,
      emptySet(), "messageV3")

  /**
   * Shared by clappedBy, followedBy and revealedBy, which all have this type.
   */
  private val nullableNotificationSmallAdapter: JsonAdapter<NotificationSmall?> =
      moshi.adapter(NotificationSmall::class.java, emptySet(), "clappedBy")

  /**
   * javaObjectType requests the boxed Long so the three counts it reads can hold null.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "clappedByCount")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "read")

  override fun fromJson(reader: JsonReader): NotificationFull {
    // Every local starts null, so after the loop null means the key never appeared or, for
    // optional fields, appeared as null.
    var id: String? = null
    var chat: ChatItem? = null
    var messageV3: Message? = null
    var clappedBy: NotificationSmall? = null
    var clappedByCount: Long? = null
    var followedBy: NotificationSmall? = null
    var followedByCount: Long? = null
    var revealedBy: NotificationSmall? = null
    var revealedByCount: Long? = null
    var read: Boolean? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // A key listed twice is read again, and the later value overwrites the earlier one.
      when (reader.selectName(options)) {
        // A present but null id fails here with the current path, before the missing-property
        // check below.
        0 -> id = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'id' was null at ${reader.path}")
        1 -> chat = nullableChatItemAdapter.fromJson(reader)
        2 -> messageV3 = nullableMessageAdapter.fromJson(reader)
        3 -> clappedBy = nullableNotificationSmallAdapter.fromJson(reader)
        4 -> clappedByCount = nullableLongAdapter.fromJson(reader)
        5 -> followedBy = nullableNotificationSmallAdapter.fromJson(reader)
        6 -> followedByCount = nullableLongAdapter.fromJson(reader)
        7 -> revealedBy = nullableNotificationSmallAdapter.fromJson(reader)
        8 -> revealedByCount = nullableLongAdapter.fromJson(reader)
        9 -> read = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'read' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the value after the name keeps the reader on the next key.
          reader.skipValue()
        }
      }
    }
    // Required checks run only after endObject, so {"id":"n1","read":false} builds with all eight
    // optional fields null.
    reader.endObject()

    return NotificationFull(
        id = id ?: throw JsonDataException("Required property 'id' missing at ${reader.path}"),
        chat = chat,
        messageV3 = messageV3,
        clappedBy = clappedBy,
        clappedByCount = clappedByCount,
        followedBy = followedBy,
        followedByCount = followedByCount,
        revealedBy = revealedBy,
        revealedByCount = revealedByCount,
        read = read ?: throw JsonDataException("Required property 'read' missing at ${reader.path}")
    )
  }

  /**
   * Sends every property through its delegate in the same order as the options list.
   */
  override fun toJson(writer: JsonWriter, value: NotificationFull?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("chat")
    nullableChatItemAdapter.toJson(writer, value.chat)
    writer.name("messageV3")
    nullableMessageAdapter.toJson(writer, value.messageV3)
    writer.name("clappedBy")
    nullableNotificationSmallAdapter.toJson(writer, value.clappedBy)
    writer.name("clappedByCount")
    nullableLongAdapter.toJson(writer, value.clappedByCount)
    writer.name("followedBy")
    nullableNotificationSmallAdapter.toJson(writer, value.followedBy)
    writer.name("followedByCount")
    nullableLongAdapter.toJson(writer, value.followedByCount)
    writer.name("revealedBy")
    nullableNotificationSmallAdapter.toJson(writer, value.revealedBy)
    writer.name("revealedByCount")
    nullableLongAdapter.toJson(writer, value.revealedByCount)
    writer.name("read")
    booleanAdapter.toJson(writer, value.read)
    writer.endObject()
  }

  /**
   * The 46 is only a capacity hint; the text built, "GeneratedJsonAdapter(NotificationFull)", is
   * 38 characters.
   */
  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("NotificationFull").append(')') }
}
