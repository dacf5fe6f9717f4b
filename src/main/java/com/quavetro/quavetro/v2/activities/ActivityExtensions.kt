/*
 * Extension helpers for activities. Two of them read a value passed in the launching intent and
 * cast it to the caller's type. The other two set the decor view's system UI flags, either for
 * edge-to-edge layout or for sticky immersive mode.
 */
package com.quavetro.quavetro.v2.activities

import android.app.Activity
import android.view.View

@Suppress("UNCHECKED_CASTS", "UNCHECKED_CAST")
fun <T>Activity.getExtra(key: String) : T? {
    // A null intent, missing extras or an absent key all give null.
    return intent?.extras?.get(key) as? T
}

fun Activity.enableLayoutFullscreen() {
    window.decorView.systemUiVisibility =
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
}

fun Activity.enableImmersiveSticky() {
    // Unlike enableLayoutFullscreen, this also hides the bars; in sticky mode a swipe shows them
    // only briefly.
    window.decorView.systemUiVisibility = (
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN)
}

@Suppress("UNCHECKED_CASTS", "UNCHECKED_CAST")
fun <T> Activity.getSerializableExtra(key: String) : T? {
    return intent.getSerializableExtra(key) as? T
}
