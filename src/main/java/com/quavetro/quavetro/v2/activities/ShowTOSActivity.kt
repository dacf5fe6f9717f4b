/*
 * Shows the terms of service in a WebView inside a rounded card with a collapsing app bar, using
 * the same layout as the recipients screen. The title is fixed from a string resource, and the
 * page address comes from ServerUrls. The toolbar back action and the home menu item both finish
 * with any shared-element transition.
 */
package com.quavetro.quavetro.v2.activities

import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.ViewGroup
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.controllers.ToolbarLayout
import com.quavetro.quavetro.v2.extensions.customColor
import com.quavetro.quavetro.v2.net.ServerUrls
import com.quavetro.quavetro.v2.views.layouts.appBarLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import org.jetbrains.anko.cardview.v7.cardView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.webView

class ShowTOSActivity : AppCompatActivity() {

    /**
     * The title comes from the terms_and_conditions resource and is not changed later.
     */
    private val toolbarTitle: ToolbarLayout = ToolbarLayout(R.string.terms_and_conditions)

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)

        cardView {

            radius = dip(16).toFloat()
            setCardBackgroundColor(customColor(R.color.white))
            setPadding(0, 0, 0, 0)
            elevation = 32f
            cardElevation = 32f

            appBarLayout {

                fitsSystemWindows = false
                appBar.fitsSystemWindows = false
                // Opens expanded and without animation, so the title row shows at once.
                setExpanded(true, false)

                toolbar.apply {
                    toolbarTitle.createView(this).lparams(matchParent, dip(50)) {
                        // Pinned so the title stays in place while the page scrolls.
                        collapseMode = CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN
                    }
                }

                webView {
                    // a plain client keeps followed links inside this view
                    webViewClient = object : WebViewClient() {
                    }
                    // Loads the page each time onCreate runs, including after recreation, because
                    // no WebView state is saved or restored here.
                    loadUrl(ServerUrls.termsOfServiceUrl())
                }.lparams(matchParent, matchParent) {
                    gravity = Gravity.CENTER
                }.lparams(matchParent, matchParent) {
                    // Lets the page scroll under the app bar and drive its collapse.
                    behavior = AppBarLayout.ScrollingViewBehavior()
                }
            }

            // Back finishes the activity, reversing any shared-element transition.
            toolbarTitle.onGoBack { this@ShowTOSActivity.supportFinishAfterTransition() }

            layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ).apply {
                // Leaves 16dp at the sides, 32dp at the top and 28dp at the bottom around the
                // card.
                setMargins(dip(16), dip(32), dip(16), context.dip(28))
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the home item is handled here; all other items go to the superclass.
        return when (item.itemId) {
            android.R.id.home -> {
                supportFinishAfterTransition()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
