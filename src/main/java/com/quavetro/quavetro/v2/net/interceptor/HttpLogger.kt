package com.quavetro.quavetro.v2.net.interceptor

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Logs requests and responses at the level set with withLevel (HttpLoggingInterceptor is final).
 */
class HttpLogger : Interceptor {

    private val logger = HttpLoggingInterceptor()

    fun withLevel(level: HttpLoggingInterceptor.Level): HttpLogger {
        logger.level = level
        return this
    }

    override fun intercept(chain: Interceptor.Chain): Response = logger.intercept(chain)
}
