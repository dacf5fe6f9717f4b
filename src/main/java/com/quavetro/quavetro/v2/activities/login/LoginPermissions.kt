package com.quavetro.quavetro.v2.activities.login

/**
 * The Facebook read permissions asked for at sign-in.
 */
object LoginPermissions {
    fun permissions(): Collection<String> = listOf("public_profile")
}
