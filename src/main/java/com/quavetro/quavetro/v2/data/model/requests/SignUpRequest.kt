/*
 * Optional sign-up fields, each defaulting to null, plus the device language.
 */
package com.quavetro.quavetro.v2.data.model.requests

import java.util.Locale

data class SignUpRequest(
    val facebookAccessToken: String? = null,
    val facebookUserId: String? = null,
    val majorMinor: String? = null,
    val twitterAccessSecret: String? = null,
    val twitterAccessToken: String? = null,
    val twitterUserId: String? = null,
    val ref: String? = null,
    val refType: String? = null,
    val phone: String? = null,
    val deviceInfo: String? = null
) {
    /**
     * This is a body property, so it is left out of equals, hashCode and copy's parameters, and it
     * is read from the default locale each time an instance is built.
     */
    val locale = Locale.getDefault().language
}
