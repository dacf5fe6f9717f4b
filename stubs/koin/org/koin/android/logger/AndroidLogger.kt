// Replacement for Koin 1.x (org.koin:koin-android), written from the app's callers: a Logger that
// writes to android.util.Log under the tag "KOIN"; debug lines only when showDebug is set.
package org.koin.android.logger

import android.util.Log
import org.koin.log.Logger

class AndroidLogger(private val showDebug: Boolean = false) : Logger {

    override fun info(msg: String) {
        Log.i(TAG, msg)
    }

    override fun debug(msg: String) {
        if (showDebug) Log.d(TAG, msg)
    }

    override fun err(msg: String) {
        Log.e(TAG, msg)
    }

    private companion object {
        const val TAG = "KOIN"
    }
}
