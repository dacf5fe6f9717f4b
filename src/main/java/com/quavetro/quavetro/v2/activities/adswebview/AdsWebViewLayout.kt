/*
 * Builds the ad screen inside a collapsing app bar, with a pinned toolbar, a hidden coin badge
 * showing the price, and a web view that scrolls beneath the bar. The activity and the web clients
 * reach the views through the lateinit fields, which are set only while createView runs. Reading
 * any of them before that throws.
 */
package com.quavetro.quavetro.v2.activities.adswebview

import android.content.Context
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.layouts.ViewFactory
import com.quavetro.quavetro.v2.coinBadge
import com.quavetro.quavetro.v2.controllers.ToolbarLayout
import com.quavetro.quavetro.v2.extensions.DuckFormat
import com.quavetro.quavetro.v2.views.layouts.AppBarContainer
import com.quavetro.quavetro.v2.views.layouts.appBarLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.webView
import org.jetbrains.anko.wrapContent

class AdsWebViewLayout(private val price: Long) : ViewFactory<AppBarContainer> {
    lateinit var root: AppBarContainer
    lateinit var toolbarView: ToolbarLayout

    lateinit var pocketView: FrameLayout
    lateinit var webViewInstance: WebView

    override fun Context.createView(): AppBarContainer = appBarLayout {
        root = this

        // ToolbarLayout builds its view inside the collapsing toolbar and stays pinned at 50dp
        // while the rest of the bar collapses.
        toolbarView = ToolbarLayout().also {

            it.createView(toolbar).apply {
                layoutParams = CollapsingToolbarLayout.LayoutParams(matchParent, toolbar.context.dip(50)).apply {
                    collapseMode = CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN
                }
            }
        }

        // Stays GONE until the activity reveals it after a successful click report.
        pocketView = toolbar.coinBadge(R.string.website_visited, price.DuckFormat).apply {
            layoutParams = CollapsingToolbarLayout.LayoutParams(matchParent, wrapContent)
            visibility = View.GONE
        }

        webViewInstance = webView()
        webViewInstance.layoutParams = CoordinatorLayout.LayoutParams(matchParent, matchParent).apply {
            // ScrollingViewBehavior positions the web view below the app bar and lets its
            // scrolling collapse the bar.
            behavior = AppBarLayout.ScrollingViewBehavior()
        }
    }
}
