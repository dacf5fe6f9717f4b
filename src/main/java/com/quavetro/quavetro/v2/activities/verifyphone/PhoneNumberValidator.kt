package com.quavetro.quavetro.v2.activities.verifyphone

/**
 * A national number as typed beside the country picker: 6 to 14 digits, with spaces, dashes or
 * brackets between them.
 */
object PhoneNumberValidator {
    fun isValid(text: CharSequence): Boolean =
        text.all { it.isDigit() || it in " -()" } && text.count { it.isDigit() } in 6..14
}
