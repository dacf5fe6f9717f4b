package com.quavetro.quavetro.v2

import android.app.Activity
import android.content.Intent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start (README): the backend replacement on 127.0.0.1, then the manifest's launcher
 * and each activity it hands over to; prints the texts on screen and writes target/screens/start.png,
 * drawn on a phone's screen size.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        println("server: " + TestServer.start())
        val app = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        var intent: Intent? = app.packageManager.queryIntentActivities(launch, 0).first().activityInfo.let { launch.setClassName(app, it.name) }
        var activity: Activity? = null
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, intent).setup().get()
            awaitUntil { true }
            intent = shadowOf(activity).nextStartedActivity
        }
        println("screen: " + activity!!.javaClass.simpleName)
        activity.root.texts().forEach { println("  $it") }
        println("picture: " + screenshot(activity, "start").absolutePath)
    }
}
