// Replacement for Anko 0.10.8 (anko-support-v4, org.jetbrains.anko.support.v4), written from the app's
// callers, on androidx: swipeRefreshLayout, viewPager (_ViewPager), nestedScrollView (_NestedScrollView) and
// the ViewPager.onPageChangeListener { onPageSelected { } } listener DSL.
package org.jetbrains.anko.support.v4

import android.content.Context
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewManager
import android.widget.FrameLayout
import androidx.core.widget.NestedScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.swipeRefreshLayout(init: SwipeRefreshLayout.() -> Unit = {}): SwipeRefreshLayout =
    ankoView({ SwipeRefreshLayout(it) }, 0, init)

inline fun ViewManager.viewPager(init: _ViewPager.() -> Unit = {}): ViewPager = ankoView({ _ViewPager(it) }, 0, init)

inline fun ViewManager.nestedScrollView(init: _NestedScrollView.() -> Unit = {}): NestedScrollView =
    ankoView({ _NestedScrollView(it) }, 0, init)

open class _ViewPager(ctx: Context) : ViewPager(ctx) {
    /** ViewPager's params have no (width, height) constructor: the size is set on them. */
    inline fun <T : View> T.lparams(width: Int = WRAP_CONTENT, height: Int = WRAP_CONTENT,
                                    init: ViewPager.LayoutParams.() -> Unit = {}): T {
        val params = ViewPager.LayoutParams()
        params.width = width
        params.height = height
        params.init()
        layoutParams = params
        return this
    }
}

open class _NestedScrollView(ctx: Context) : NestedScrollView(ctx) {
    inline fun <T : View> T.lparams(width: Int = WRAP_CONTENT, height: Int = WRAP_CONTENT,
                                    init: FrameLayout.LayoutParams.() -> Unit = {}): T {
        layoutParams = FrameLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

/** Adds a page change listener whose callbacks are registered in [init]. */
fun ViewPager.onPageChangeListener(init: __ViewPager_OnPageChangeListener.() -> Unit) {
    addOnPageChangeListener(__ViewPager_OnPageChangeListener().apply(init))
}

class __ViewPager_OnPageChangeListener : ViewPager.OnPageChangeListener {
    private var selected: ((Int) -> Unit)? = null

    /** Runs [listener] with the position of each newly selected page. */
    fun onPageSelected(listener: (position: Int) -> Unit) {
        selected = listener
    }

    override fun onPageSelected(position: Int) {
        selected?.invoke(position)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}
}
