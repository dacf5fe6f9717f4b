/*
 * Converts WalletEventMapping to and from a seven-key JSON object with Moshi. fromJson matches
 * each key against an options table and keeps each value in a nullable local. The object is built
 * after the closing brace, so key order in the input doesn't matter. messageTitle is the only
 * field that may be null or absent; the boolean and the five Long counters are required. toJson
 * writes all seven keys in declaration order, and writes messageTitle even when it is null.
 */
package com.quavetro.quavetro.v2.data.model.wallet

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class WalletEventMappingJsonAdapter(moshi: Moshi) : JsonAdapter<WalletEventMapping>() {
    /**
     * Positions 0 to 6 here are the branch numbers in fromJson, so adding or reordering a key
     * means updating both places.
     */
    private val options: JsonReader.Options = run {
        JsonReader.Options.of(
            "messageTitle",
            "myMessage",
            "spent",
            "earned",
            "freeDucks",
            "claps",
            "unlocks",
        )
    }

    /**
     * This adapter is nullable, so a JSON null for messageTitle comes through as null instead of
     * failing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(
        String::class.java,
        emptySet(),
        "messageTitle",
    )

    /**
     * Used only for myMessage.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(
        Boolean::class.javaPrimitiveType!!,
        emptySet(),
        "myMessage",
    )

    /**
     * Shared by spent, earned, freeDucks, claps and unlocks; "spent" is only the property name
     * Moshi is given.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(
        Long::class.javaPrimitiveType!!,
        emptySet(),
        "spent",
    )

    /**
     * Each required field is null-checked twice: once when its value is read and once after the
     * object ends, for a key that never appeared.
     */
    override fun fromJson(reader: JsonReader): WalletEventMapping {
        var messageTitle: String? = null
        var myMessage: Boolean? = null
        var spent: Long? = null
        var earned: Long? = null
        var freeDucks: Long? = null
        var claps: Long? = null
        var unlocks: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // There is no null check and no missing check here: an absent key and an explicit
                // null both leave messageTitle null, which toItem later turns into an empty
                // description.
                0 -> messageTitle = nullableStringAdapter.fromJson(reader)
                // An explicit null for this or any later key throws at once with the current path.
                1 -> myMessage = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'myMessage' was null at ${reader.path}"
                )
                2 -> spent = longAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'spent' was null at ${reader.path}"
                )
                3 -> earned = longAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'earned' was null at ${reader.path}"
                )
                4 -> freeDucks = longAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'freeDucks' was null at ${reader.path}"
                )
                5 -> claps = longAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'claps' was null at ${reader.path}"
                )
                6 -> unlocks = longAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'unlocks' was null at ${reader.path}"
                )
                -1 -> {
                    // Keys not in the table are discarded along with their values.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Only after this point are missing keys detected, so a repeated key silently keeps its
        // last value.
        reader.endObject()
        // Checks run in constructor order: input {"myMessage":true,"spent":1} passes two checks
        // and throws for 'earned', the first missing one.
        var result = WalletEventMapping(
            messageTitle = messageTitle,
            myMessage = myMessage ?: throw JsonDataException(
                "Required property 'myMessage' missing at ${reader.path}"
            ),
            spent = spent ?: throw JsonDataException(
                "Required property 'spent' missing at ${reader.path}"
            ),
            earned = earned ?: throw JsonDataException(
                "Required property 'earned' missing at ${reader.path}"
            ),
            freeDucks = freeDucks ?: throw JsonDataException(
                "Required property 'freeDucks' missing at ${reader.path}"
            ),
            claps = claps ?: throw JsonDataException(
                "Required property 'claps' missing at ${reader.path}"
            ),
            unlocks = unlocks ?: throw JsonDataException(
                "Required property 'unlocks' missing at ${reader.path}"
            )
        )
        return result
    }

    override fun toJson(writer: JsonWriter, value: WalletEventMapping?) {
        // Null is rejected; wrap the adapter with nullSafe() to write nullable values.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("messageTitle")
        nullableStringAdapter.toJson(writer, value.messageTitle)
        writer.name("myMessage")
        booleanAdapter.toJson(writer, value.myMessage)
        writer.name("spent")
        longAdapter.toJson(writer, value.spent)
        writer.name("earned")
        longAdapter.toJson(writer, value.earned)
        writer.name("freeDucks")
        longAdapter.toJson(writer, value.freeDucks)
        writer.name("claps")
        longAdapter.toJson(writer, value.claps)
        writer.name("unlocks")
        longAdapter.toJson(writer, value.unlocks)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(WalletEventMapping)"
}
