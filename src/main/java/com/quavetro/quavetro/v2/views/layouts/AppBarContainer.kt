/*
 * A coordinator layout holding an app bar that starts collapsed and contains a collapsing toolbar
 * at least 50dp high that fills the bar. The toolbar getter reads the bar's first child, relying
 * on init having added exactly that layout first.
 */
package com.quavetro.quavetro.v2.views.layouts

import android.content.Context
import android.view.View
import com.google.android.material.appbar.AppBarLayout
import org.jetbrains.anko.design._CollapsingToolbarLayout
import org.jetbrains.anko.design._CoordinatorLayout
import org.jetbrains.anko.design.appBarLayout
import org.jetbrains.anko.design.collapsingToolbarLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class AppBarContainer(ctx: Context) : _CoordinatorLayout(ctx) {
  val appBar: AppBarLayout

  init {
    id = View.generateViewId()
    fitsSystemWindows = true

    appBar = appBarLayout {
      id = View.generateViewId()
      setExpanded(false)

      collapsingToolbarLayout {
        minimumHeight = dip(50)
      }.lparams(matchParent, matchParent) {
        scrollFlags = 3
      }
    }.lparams(matchParent, wrapContent)
  }

  /**
   * The cast holds only while the collapsing toolbar stays the app bar's first child.
   */
  val toolbar: _CollapsingToolbarLayout get() = appBar.getChildAt(0) as _CollapsingToolbarLayout

  fun setExpanded(expanded: Boolean, animate: Boolean) {
    appBar.setExpanded(expanded, animate)
  }
}
