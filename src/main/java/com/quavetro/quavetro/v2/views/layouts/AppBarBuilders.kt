/*
 * Anko-style builders that create an AppBarContainer from a Context or inside a parent
 * ViewManager, run the init block on it, then add it to the receiver and return it.
 */
package com.quavetro.quavetro.v2.views.layouts

import android.content.Context
import android.view.ViewManager
import org.jetbrains.anko.internals.AnkoInternals

inline fun Context.appBarLayout(init: AppBarContainer.() -> Unit): AppBarContainer {
  val view = AppBarContainer(AnkoInternals.wrapContextIfNeeded(this, 0))
  view.init()
  AnkoInternals.addView(this, view)
  return view
}

inline fun ViewManager.appBarLayout(init: AppBarContainer.() -> Unit): AppBarContainer {
  val view = AppBarContainer(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0))
  view.init()
  AnkoInternals.addView(this, view)
  return view
}
