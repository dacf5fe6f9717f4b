/*
 * Reads and writes Profile as a JSON object with fourteen keys, passing each value to one of six
 * adapters from Moshi, chosen by the property's type and nullability. fromJson gathers values into
 * nullable locals and then copies them onto a default Profile, so absent keys keep Profile's
 * defaults. Non-nullable properties reject an explicit JSON null with JsonDataException. For
 * nullable properties, a _set flag records whether the key appeared, so an explicit null overrides
 * the default. toJson hands every property to its adapter in a fixed order.
 */
package com.quavetro.quavetro.v2.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ProfileJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Profile>() {
  /**
   * Each name's position here is the index that selectName returns and the when branch in fromJson
   * handles. Reordering or inserting names must be matched there.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id",
      "name",
      "followed",
      "photoUrl",
      "verified",
      "followersCount",
      "followedCount",
      "clapsCount",
      "messagesCount",
      "inviteUrl",
      "ducks",
      "phone",
      "newUser",
      "authToken")

  /**
   * One adapter serves every property of its type; the trailing name is only the first property
   * that uses it.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "followed")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "photoUrl")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "followersCount")

  /**
   * javaObjectType asks for the boxed Long, so null can pass through. longAdapter uses the
   * primitive type instead.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "ducks")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "newUser")

  override fun fromJson(reader: JsonReader): Profile {
    var id: String? = null
    var name: String? = null
    var followed: Boolean? = null
    var photoUrl: String? = null
    var verified: Boolean? = null
    var followersCount: Long? = null
    var followedCount: Long? = null
    var clapsCount: Long? = null
    var messagesCount: Long? = null
    var inviteUrl: String? = null
    var ducks: Long? = null
    var phone: String? = null
    var newUser: Boolean? = null
    var authToken: String? = null
    // Flags exist only for nullable properties, where a null local cannot tell an absent key from
    // an explicit null. For example, {"photoUrl":null} must give photoUrl null, not Profile's
    // default photoUrl.
    var photoUrl_set = false
    var inviteUrl_set = false
    var ducks_set = false
    var phone_set = false
    var newUser_set = false
    var authToken_set = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for a non-nullable property fails at once. A repeated key simply overwrites
        // the earlier value.
        0 -> id = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'id' was null at ${reader.path}")
        1 -> name = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'name' was null at ${reader.path}")
        2 -> followed = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'followed' was null at ${reader.path}")
        3 -> {
          photoUrl = nullableStringAdapter.fromJson(reader)
          photoUrl_set = true
        }
        4 -> verified = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'verified' was null at ${reader.path}")
        5 -> followersCount = longAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'followersCount' was null at ${reader.path}")
        6 -> followedCount = longAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'followedCount' was null at ${reader.path}")
        7 -> clapsCount = longAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'clapsCount' was null at ${reader.path}")
        8 -> messagesCount = longAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'messagesCount' was null at ${reader.path}")
        9 -> {
          inviteUrl = nullableStringAdapter.fromJson(reader)
          inviteUrl_set = true
        }
        10 -> {
          ducks = nullableLongAdapter.fromJson(reader)
          ducks_set = true
        }
        11 -> {
          phone = nullableStringAdapter.fromJson(reader)
          phone_set = true
        }
        12 -> {
          newUser = nullableBooleanAdapter.fromJson(reader)
          newUser_set = true
        }
        13 -> {
          authToken = nullableStringAdapter.fromJson(reader)
          authToken_set = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing properties fall back to the defaults of Profile
    val result = Profile()
    // Example: {"id":"a","ducks":null} gives id "a" and ducks null, because ducks_set is true.
    // Every other field comes from Profile(), such as followersCount 0.
    return result.copy(id = id ?: result.id,
        name = name ?: result.name,
        followed = followed ?: result.followed,
        photoUrl = if (photoUrl_set) photoUrl else result.photoUrl,
        verified = verified ?: result.verified,
        followersCount = followersCount ?: result.followersCount,
        followedCount = followedCount ?: result.followedCount,
        clapsCount = clapsCount ?: result.clapsCount,
        messagesCount = messagesCount ?: result.messagesCount,
        inviteUrl = if (inviteUrl_set) inviteUrl else result.inviteUrl,
        ducks = if (ducks_set) ducks else result.ducks,
        phone = if (phone_set) phone else result.phone,
        newUser = if (newUser_set) newUser else result.newUser,
        authToken = if (authToken_set) authToken else result.authToken)
  }

  override fun toJson(writer: JsonWriter, value: Profile?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Null values are still passed to their adapters; whether they appear in the output depends on
    // the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("followed")
    booleanAdapter.toJson(writer, value.followed)
    writer.name("photoUrl")
    nullableStringAdapter.toJson(writer, value.photoUrl)
    writer.name("verified")
    booleanAdapter.toJson(writer, value.verified)
    writer.name("followersCount")
    longAdapter.toJson(writer, value.followersCount)
    writer.name("followedCount")
    longAdapter.toJson(writer, value.followedCount)
    writer.name("clapsCount")
    longAdapter.toJson(writer, value.clapsCount)
    writer.name("messagesCount")
    longAdapter.toJson(writer, value.messagesCount)
    writer.name("inviteUrl")
    nullableStringAdapter.toJson(writer, value.inviteUrl)
    writer.name("ducks")
    nullableLongAdapter.toJson(writer, value.ducks)
    writer.name("phone")
    nullableStringAdapter.toJson(writer, value.phone)
    writer.name("newUser")
    nullableBooleanAdapter.toJson(writer, value.newUser)
    writer.name("authToken")
    nullableStringAdapter.toJson(writer, value.authToken)
    writer.endObject()
  }

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("Profile").append(')') }
}
