// Stand-in for Fotoapparat 2.x (io.fotoapparat:fotoapparat), written from the app's callers (the take-photo
// step): a result handed to the app's callback on the main looper, after the call returns.
package io.fotoapparat.result

import android.os.Handler
import android.os.Looper

class PendingResult<T> internal constructor(private val value: T?) {
    fun whenAvailable(callback: (T?) -> Unit) {
        Handler(Looper.getMainLooper()).post { callback(value) }
    }
}
