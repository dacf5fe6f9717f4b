package com.quavetro.quavetro.v2.net

import java.util.Locale

object ServerUrls {

    fun apiBaseUrl(): String = "https://api.backend.example:20111"

    fun webSocketUrl(): String = "wss://api.backend.example:9091/websock-service"

    fun termsOfServiceUrl(): String {
        // The locale is read on each call, so a language change shows up in the next URL.
        val lang = Locale.getDefault().language
        return "https://api.backend.example:20111/api/v2/tos?lang=$lang"
    }
}
