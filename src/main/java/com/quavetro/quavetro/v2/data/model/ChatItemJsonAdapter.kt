/*
 * Converts ChatItem to and from JSON objects with Moshi. fromJson gathers keys in any order into
 * nullable locals and builds ChatItem after the object ends, rejecting explicit nulls and missing
 * keys for every field except image. toJson writes all seven names in a fixed order through the
 * adapters looked up at construction.
 */
package com.quavetro.quavetro.v2.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.util.Date

class ChatItemJsonAdapter(moshi: Moshi) : JsonAdapter<ChatItem>() {
    /**
     * Indices 0..6 from selectName follow this order, which the when branches below rely on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("messageId", "chatMessageId", "owner", "content", "author", "image", "date")
    /**
     * One String adapter serves messageId, chatMessageId and content; the trailing name only
     * labels Moshi's error messages.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "messageId")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "owner")
    /**
     * Author is parsed by Profile's own adapter, so its errors surface while reading this object.
     */
    private val profileAdapter: JsonAdapter<Profile> = moshi.adapter(Profile::class.java, emptySet(), "author")
    private val nullableImageAttachmentAdapter: JsonAdapter<ImageAttachment?> = moshi.adapter(ImageAttachment::class.java, emptySet(), "image")
    /**
     * Moshi has no built-in Date adapter, so this lookup throws at construction unless the Moshi
     * instance has one registered.
     */
    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(), "date")

    override fun fromJson(reader: JsonReader): ChatItem {
        var messageId: String? = null
        var chatMessageId: String? = null
        var owner: Boolean? = null
        var content: String? = null
        var author: Profile? = null
        var image: ImageAttachment? = null
        var date: Date? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> messageId = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'messageId' was null at ${reader.path}")
                1 -> chatMessageId = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'chatMessageId' was null at ${reader.path}")
                2 -> owner = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'owner' was null at ${reader.path}")
                3 -> content = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'content' was null at ${reader.path}")
                4 -> author = profileAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'author' was null at ${reader.path}")
                // A JSON null and a missing image key both leave image null, so the result cannot
                // tell them apart.
                5 -> image = nullableImageAttachmentAdapter.fromJson(reader)
                6 -> date = dateAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'date' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value keeps the reader aligned; unknown nested objects or
                    // arrays are skipped whole.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Checks run in argument order, so only the first missing required property is reported.
        return ChatItem(
            messageId = messageId ?: throw JsonDataException("Required property 'messageId' missing at ${reader.path}"),
            chatMessageId = chatMessageId ?: throw JsonDataException("Required property 'chatMessageId' missing at ${reader.path}"),
            owner = owner ?: throw JsonDataException("Required property 'owner' missing at ${reader.path}"),
            content = content ?: throw JsonDataException("Required property 'content' missing at ${reader.path}"),
            author = author ?: throw JsonDataException("Required property 'author' missing at ${reader.path}"),
            image = image,
            date = date ?: throw JsonDataException("Required property 'date' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: ChatItem?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("messageId")
        stringAdapter.toJson(writer, value.messageId)
        writer.name("chatMessageId")
        stringAdapter.toJson(writer, value.chatMessageId)
        writer.name("owner")
        booleanAdapter.toJson(writer, value.owner)
        writer.name("content")
        stringAdapter.toJson(writer, value.content)
        writer.name("author")
        profileAdapter.toJson(writer, value.author)
        writer.name("image")
        // A null image is dropped together with its name unless the writer has serializeNulls
        // enabled.
        nullableImageAttachmentAdapter.toJson(writer, value.image)
        writer.name("date")
        // The date's text form is whatever the registered Date adapter produces.
        dateAdapter.toJson(writer, value.date)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ChatItem)"
}
