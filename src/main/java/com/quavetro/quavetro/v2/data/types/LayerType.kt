package com.quavetro.quavetro.v2.data.types

/**
 * The image layers of a message, by the URL path segment that LayerUrls puts after the message id.
 */
enum class LayerType(val value: String) {
    ORIGINAL("original"),
    CENSORED("censored"),
    ORIGINAL_CROP("original_crop"),
    CENSORED_CROP("censored_crop"),
    TEXTLAYER("textlayer"),
    CHAT("chat")
}
