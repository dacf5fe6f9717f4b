package com.quavetro.quavetro.v2

import android.os.Looper
import androidx.lifecycle.LiveData
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds (the app's network calls run on other threads). */
fun awaitUntil(seconds: Int = 10, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    fail("timed out")
}

/** Observes [live] until a value matches [match], and returns it. */
fun <T> awaitValue(live: LiveData<T>, match: (T) -> Boolean = { it != null }): T {
    var last: T? = null
    var seen = false
    live.observeForever { if (it != null && match(it)) { last = it; seen = true } }
    awaitUntil { seen }
    @Suppress("UNCHECKED_CAST")
    return last as T
}
