/*
 * Holds text, a position and four URIs; the body vars are excluded from equals, hashCode and copy.
 */
package com.quavetro.quavetro.v2.data.model

import android.net.Uri

data class MessageDraft(
    val text: String,
    val textPosition: Float,
    val original: Uri,
    val censored: Uri,
    val textLayer: Uri,
    val gridLayer: Uri
) {
    var isPublic: Boolean = false
    var cost: Int = 1
    var recipients: List<String> = listOf()
}
