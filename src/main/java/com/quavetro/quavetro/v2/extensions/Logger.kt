package com.quavetro.quavetro.v2.extensions

import android.util.Log

/**
 * The app's log: messages and errors go to logcat under one tag.
 */
object Logger {

    private const val TAG = "Quavetro"

    fun log(message: Any?) {
        Log.d(TAG, message.toString())
    }

    fun logError(error: Throwable) {
        Log.e(TAG, error.message, error)
    }
}

fun log(message: String) = Logger.log(message)

@JvmName("logText")
fun String?.log() = Logger.log(this)
