// Replacement for Koin 1.x (org.koin:koin-core), written from the app's callers: the logger interface
// that startKoin(logger = ...) takes. Members in Koin's declaration order: info, debug, err.
package org.koin.log

interface Logger {
    fun info(msg: String)
    fun debug(msg: String)
    fun err(msg: String)
}
