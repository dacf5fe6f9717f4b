/*
 * Builds the loading row: a full-width layout 50 dp tall with a 32 dp progress spinner centred in
 * it, used as the list footer view.
 */
package com.quavetro.quavetro.v2.adapters.listadapter

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar

fun createLoadingLayout(context: Context): LinearLayout = context.linearLayout {
    layoutParams = ViewGroup.LayoutParams(matchParent, dip(50))
    gravity = Gravity.CENTER

    progressBar().lparams(dip(32), dip(32)) {
        gravity = Gravity.CENTER
    }
}
