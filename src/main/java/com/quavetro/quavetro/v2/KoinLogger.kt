package com.quavetro.quavetro.v2

import org.koin.android.logger.AndroidLogger
import org.koin.log.Logger

class KoinLogger: Logger {

    private val androidLogger = AndroidLogger()

    /**
     * Only c messages are passed on to AndroidLogger; a and b are dropped.
     */
    override fun a(msg: String) {
        // do nothing
    }

    override fun b(msg: String) {
        // do nothing
    }

    override fun c(msg: String) {
        androidLogger.c(msg)
    }
}
