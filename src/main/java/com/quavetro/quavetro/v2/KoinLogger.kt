package com.quavetro.quavetro.v2

import org.koin.android.logger.AndroidLogger
import org.koin.log.Logger

class KoinLogger: Logger {

    private val androidLogger = AndroidLogger()

    /**
     * Only err messages are passed on to AndroidLogger; info and debug are dropped.
     */
    override fun info(msg: String) {
        // do nothing
    }

    override fun debug(msg: String) {
        // do nothing
    }

    override fun err(msg: String) {
        androidLogger.err(msg)
    }
}
