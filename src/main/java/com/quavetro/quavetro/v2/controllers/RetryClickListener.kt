/*
 * A click listener that calls bindActivity on the owning ShowMessageActivity, so a retry hides the
 * no-internet panel and refetches the current message.
 */
package com.quavetro.quavetro.v2.controllers

import android.view.View
import com.quavetro.quavetro.v2.activities.ShowMessageActivity
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.design._CoordinatorLayout

class RetryClickListener(
    private val root: _CoordinatorLayout,
    private val controller: ShowMessageController,
    private val ui: AnkoContext<ShowMessageActivity>
) : View.OnClickListener {

    override fun onClick(v: View) {
        controller.bindActivity(ui.owner)
    }
}
