/*
 * Reads and writes NullSafeProfile as a JSON object for Moshi. fromJson first collects each
 * recognised name into a local variable, then builds the profile in two steps. A first instance
 * enforces the two required booleans and leaves phone and authToken at their constructor defaults.
 * A second instance then copies the read values over it. Flags for phone and authToken record
 * whether those keys appeared at all, so an explicit JSON null can be told apart from an absent
 * key. toJson emits all twelve names in the order of the options list.
 */
package com.quavetro.quavetro.v2.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class NullSafeProfileJsonAdapter(moshi: Moshi) : JsonAdapter<NullSafeProfile>() {
    /**
     * Indices 0 to 11 in this list are the branches of fromJson's when; phone is 10 and authToken
     * is 11.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "name", "followed", "photoUrl",
        "verified", "followersCount", "messagesCount", "clapsCount", "inviteUrl",
        "ducks", "phone", "authToken"
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(), "id"
    )

    /**
     * Built from Boolean::class.java, which in Kotlin is the primitive boolean type, for the two
     * required flags.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.java,
        emptySet(), "followed"
    )

    /**
     * Shared by all four Long properties: followersCount, messagesCount, clapsCount and ducks.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(
        Long::class.javaObjectType,
        emptySet(), "followersCount"
    )

    override fun fromJson(reader: JsonReader): NullSafeProfile {
        var id: String? = null
        var name: String? = null
        var followed: Boolean? = null
        var photoUrl: String? = null
        var verified: Boolean? = null
        var followersCount: Long? = null
        var messagesCount: Long? = null
        var clapsCount: Long? = null
        var inviteUrl: String? = null
        var ducks: Long? = null
        var phone: String? = null
        var authToken: String? = null
        // These flags stay false unless the key is read, and they become true even when its value
        // is JSON null.
        var phoneSet = false
        var authTokenSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = nullableStringAdapter.fromJson(reader)
                1 -> name = nullableStringAdapter.fromJson(reader)
                // If the adapter yields null here, reading fails at once with the current path
                // rather than treating the key as absent.
                2 -> followed = booleanAdapter.fromJson(reader)
                        ?: throw JsonDataException(
                                "Non-null value 'followed' was null at " + reader.path
                        )
                3 -> photoUrl = nullableStringAdapter.fromJson(reader)
                4 -> verified = booleanAdapter.fromJson(reader)
                        ?: throw JsonDataException(
                                "Non-null value 'verified' was null at " + reader.path
                        )
                5 -> followersCount = nullableLongAdapter.fromJson(reader)
                6 -> messagesCount = nullableLongAdapter.fromJson(reader)
                7 -> clapsCount = nullableLongAdapter.fromJson(reader)
                8 -> inviteUrl = nullableStringAdapter.fromJson(reader)
                9 -> ducks = nullableLongAdapter.fromJson(reader)
                // Setting phoneSet even for a null value lets the final step keep the explicit
                // null instead of the constructor default.
                10 -> {
                    phone = nullableStringAdapter.fromJson(reader)
                    phoneSet = true
                }
                11 -> {
                    authToken = nullableStringAdapter.fromJson(reader)
                    authTokenSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing followed or verified throws here, after the whole object has been consumed.
        // phone and authToken are left out, so this instance carries their defaults.
        val result = NullSafeProfile(
            id = id,
            name = name,
            followed = followed ?: throw JsonDataException(
                    "Required property 'followed' missing at " + reader.path
            ),
            photoUrl = photoUrl,
            verified = verified ?: throw JsonDataException(
                    "Required property 'verified' missing at " + reader.path
            ),
            followersCount = followersCount,
            messagesCount = messagesCount,
            clapsCount = clapsCount,
            inviteUrl = inviteUrl,
            ducks = ducks
        )
        // Each property other than phone and authToken takes the read value, or the value already
        // stored in result when the read value is null. For example,
        // {"followed":true,"verified":false,"phone":null} sets phoneSet, so phone keeps the null
        // that was read. authToken was never seen, so it comes from result as its default null.
        return NullSafeProfile(
                id = id ?: result.id,
                name = name ?: result.name,
                followed = followed ?: result.followed,
                photoUrl = photoUrl ?: result.photoUrl,
                verified = verified ?: result.verified,
                followersCount = followersCount ?: result.followersCount,
                messagesCount = messagesCount ?: result.messagesCount,
                clapsCount = clapsCount ?: result.clapsCount,
                inviteUrl = inviteUrl ?: result.inviteUrl,
                ducks = ducks ?: result.ducks,
                phone = if (phoneSet) phone else result.phone,
                authToken = if (authTokenSet) authToken else result.authToken)
    }

    /**
     * Null-valued properties are passed to the writer like any other value; whether they appear
     * follows the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: NullSafeProfile?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        nullableStringAdapter.toJson(writer, value_.id)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("followed")
        booleanAdapter.toJson(writer, value_.followed)
        writer.name("photoUrl")
        nullableStringAdapter.toJson(writer, value_.photoUrl)
        writer.name("verified")
        booleanAdapter.toJson(writer, value_.verified)
        writer.name("followersCount")
        nullableLongAdapter.toJson(writer, value_.followersCount)
        writer.name("messagesCount")
        nullableLongAdapter.toJson(writer, value_.messagesCount)
        writer.name("clapsCount")
        nullableLongAdapter.toJson(writer, value_.clapsCount)
        writer.name("inviteUrl")
        nullableStringAdapter.toJson(writer, value_.inviteUrl)
        writer.name("ducks")
        nullableLongAdapter.toJson(writer, value_.ducks)
        writer.name("phone")
        nullableStringAdapter.toJson(writer, value_.phone)
        writer.name("authToken")
        nullableStringAdapter.toJson(writer, value_.authToken)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(NullSafeProfile)"
}
