package com.quavetro.quavetro.v2.net

import java.util.Locale

object ServerUrls {

    // One setting moves the app to another server (a run or a test on this machine); the sockets
    // and the terms page follow it.
    private val server: String? get() = System.getProperty("quavetro.server")

    fun apiBaseUrl(): String = server ?: "https://api.backend.example:20111"

    fun webSocketUrl(): String =
        server?.let { "ws" + it.removePrefix("http") + "/websock-service" } ?: "wss://api.backend.example:9091/websock-service"

    fun termsOfServiceUrl(): String {
        // The locale is read on each call, so a language change shows up in the next URL.
        val lang = Locale.getDefault().language
        return "${apiBaseUrl()}/api/v2/tos?lang=$lang"
    }
}
