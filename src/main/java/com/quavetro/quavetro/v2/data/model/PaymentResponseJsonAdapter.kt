/*
 * Reads and writes PaymentResponse as a two-name JSON object for Moshi. fromJson accepts the names
 * in any order, skips unknown ones, and fails with JsonDataException when ducks is null or absent.
 * toJson writes ducks, then verificationErrorCode.
 */
package com.quavetro.quavetro.v2.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PaymentResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PaymentResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("ducks", "verificationErrorCode")

  /**
   * Separate non-null and nullable string adapters let ducks be required while
   * verificationErrorCode may be null.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "ducks")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "verificationErrorCode")

  override fun fromJson(reader: JsonReader): PaymentResponse {
    var ducks: String? = null
    var verificationErrorCode: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // If the adapter yields null for ducks, reading fails immediately. A missing ducks key is
        // caught only after the object ends.
        0 -> ducks = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'ducks' was null at ${reader.path}")
        1 -> verificationErrorCode = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"verificationErrorCode":"x"} reaches this point with ducks still null and
    // throws the missing-property error.
    return PaymentResponse(
        ducks = ducks ?: throw JsonDataException("Required property 'ducks' missing at ${reader.path}"),
        verificationErrorCode = verificationErrorCode
    )
  }

  override fun toJson(writer: JsonWriter, value_: PaymentResponse?) {
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ducks")
    stringAdapter.toJson(writer, value_.ducks)
    writer.name("verificationErrorCode")
    nullableStringAdapter.toJson(writer, value_.verificationErrorCode)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(PaymentResponse)"
}
