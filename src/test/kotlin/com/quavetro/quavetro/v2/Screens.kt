package com.quavetro.quavetro.v2

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Every view under [root], depth first. */
fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

/** The texts shown under [root] (visible views only). */
fun View.texts(): List<String> = all().filter { it.isShown && it is TextView && it.text.isNotEmpty() }.map { (it as TextView).text.toString() }

/** The shown TextView with this text. */
fun View.withText(text: String): TextView =
    all().firstOrNull { it.isShown && it is TextView && it.text.toString() == text } as TextView? ?: error("no \"$text\" in ${texts()}")

val Activity.root: View get() = window.decorView

/** Starts the activity that [from] started last, as the system would. */
fun <T : Activity> next(from: Activity, type: Class<T>): T {
    val intent = shadowOf(from).nextStartedActivity
    assertNotNull("nothing started", intent)
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** Draws the screen into target/screens/[name].png. */
fun screenshot(activity: Activity, name: String): File {
    val view = activity.window.decorView
    val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    return File("target/screens/$name.png").apply { parentFile.mkdirs(); outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
}
