/*
 * Converts WalletEventItem to and from a JSON object with four keys, using one Moshi adapter per
 * value type. Reading matches each key against an options table and keeps each value in a nullable
 * local. The item is built only after the whole object has been read, so key order in the input
 * doesn't matter. Writing emits the four keys in a fixed order. The two Long fields share one
 * adapter.
 */
package com.quavetro.quavetro.v2.data.model.wallet

import com.quavetro.quavetro.v2.data.types.PaymentEvent
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class WalletEventItemJsonAdapter(moshi: Moshi) : JsonAdapter<WalletEventItem>() {
    /**
     * Index order here must match the when branches in fromJson: description is 0, type 1, amount
     * 2, ducks 3.
     */
    private val options: JsonReader.Options = run {
        JsonReader.Options.of(
            "description",
            "type",
            "amount",
            "ducks",
        )
    }

    /**
     * The last argument names the property for Moshi; with no annotations the plain String adapter
     * is returned.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(
        String::class.java,
        emptySet(),
        "description",
    )

    private val paymentEventAdapter: JsonAdapter<PaymentEvent> =
        moshi.adapter<PaymentEvent>(PaymentEvent::class.java, emptySet(), "type")

    /**
     * Reused for both amount and ducks despite the "amount" label.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(
        Long::class.javaPrimitiveType!!,
        emptySet(),
        "amount",
    )

    override fun fromJson(reader: JsonReader): WalletEventItem {
        var description: String? = null
        var type: PaymentEvent? = null
        var amount: Long? = null
        var ducks: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for any of the four keys fails at once with the current
                // path, instead of being treated like a missing key.
                0 -> description = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'description' was null at ${reader.path}"
                )
                1 -> type = paymentEventAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'type' was null at ${reader.path}"
                )
                2 -> amount = longAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'amount' was null at ${reader.path}"
                )
                3 -> ducks = longAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'ducks' was null at ${reader.path}"
                )
                -1 -> {
                    // Keys not in the options table are skipped, name then value, so extra fields
                    // in the input don't break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Missing-key checks run only after the closing brace, so the check happens once per
        // object; a key repeated in the input keeps its last value.
        reader.endObject()
        // Checks run in constructor order, so {"description":"x","type":...,"amount":5} passes
        // three checks and throws for 'ducks'.
        var result = WalletEventItem(
            description = description ?: throw JsonDataException(
                "Required property 'description' missing at ${reader.path}"
            ),
            type = type ?: throw JsonDataException(
                "Required property 'type' missing at ${reader.path}"
            ),
            amount = amount ?: throw JsonDataException(
                "Required property 'amount' missing at ${reader.path}"
            ),
            ducks = ducks ?: throw JsonDataException(
                "Required property 'ducks' missing at ${reader.path}"
            )
        )
        return result
    }

    override fun toJson(writer: JsonWriter, value: WalletEventItem?) {
        // Null is refused here; callers that need nulls must wrap the adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("description")
        stringAdapter.toJson(writer, value.description)
        writer.name("type")
        paymentEventAdapter.toJson(writer, value.type)
        writer.name("amount")
        longAdapter.toJson(writer, value.amount)
        writer.name("ducks")
        longAdapter.toJson(writer, value.ducks)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(WalletEventItem)"
}
