/*
 * Adds a dark translucent overlay that starts hidden until the caller makes it visible and centres
 * the logo above a 48dp progress spinner.
 */
package com.quavetro.quavetro.v2.activities.createmessage

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.quavetro.quavetro.R
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.progressBar

fun ViewGroup.createLoadingOverlay(): LinearLayout = linearLayout {
    visibility = View.GONE
    backgroundColorResource = R.color.black80
    gravity = Gravity.CENTER
    linearLayout(R.style.ProgressWhite) {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        imageView(R.drawable.dig_duck_logo) {
            id = View.generateViewId()
            // The transition name lets this logo be matched as a shared element in a transition
            // that uses the same name.
            transitionName = "logo"
        }.lparams(dip(100), dip(100)) { bottomMargin = dip(24) }

        progressBar {
            elevation = 16f
        }.lparams(dip(48), dip(48))

    }.lparams {
        gravity = Gravity.CENTER
    }
}
