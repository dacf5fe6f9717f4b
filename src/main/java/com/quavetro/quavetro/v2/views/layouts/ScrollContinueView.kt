/*
 * A nested scroll view between inner RecyclerViews and its own nested-scroll parent that decides
 * who takes vertical scrolls. On a list's pre-scroll it scrolls itself when moving up with the
 * list at its top, or moving down while it still has room; otherwise the scroll goes to its
 * parent. Flings also go to continueOnView while that list can still scroll down.
 */
package com.quavetro.quavetro.v2.views.layouts

import android.content.Context
import android.view.View
import androidx.core.view.NestedScrollingParent2
import androidx.core.view.NestedScrollingParentHelper
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.quavetro.quavetro.v2.extensions.isAtTop

class ScrollContinueView(ctx: Context) : NestedScrollView(ctx), NestedScrollingParent2 {
    private val parentHelper: NestedScrollingParentHelper = NestedScrollingParentHelper(this)
    var continueOnView: RecyclerView? = null
    override fun dispatchNestedPreFling(velocityX: Float, velocityY: Float): Boolean {
        // Pass the fling on to the continued list while it can still scroll down
        continueOnView?.let {
            if (it.canScrollVertically(1)) {
                it.fling(velocityX.toInt(), velocityY.toInt())
            }
        }
        return super.dispatchNestedPreFling(velocityX, velocityY)
    }

    override fun getNestedScrollAxes(): Int = parentHelper.nestedScrollAxes

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int) {
        // Only vertical amounts travel upward; horizontal ones are sent as zero.
        dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, null, type)
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        // This view consumes the scroll first when an inner list is at its top or this view can still scroll down
        when (target) {
            is RecyclerView -> when {
                // Takes the whole dy: with the list at its top, dy -30 scrolls this view up 30 and
                // marks all 30 consumed, so the list does not move.
                dy < 0 && isAtTop(target) -> scrollBy(0, dy).also { consumed[1] = dy }
                dy > 0 && canScrollVertically(1) -> scrollBy(0, dy).also { consumed[1] = dy }
                else -> dispatchNestedPreScroll(dx, dy, consumed, null, type)
            }
            else -> dispatchNestedPreScroll(dx, dy, consumed, null, type)
        }
    }

    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean {
        // Only requests that include the vertical axis are accepted.
        return axes and ViewCompat.SCROLL_AXIS_VERTICAL != 0
    }

    override fun onStopNestedScroll(target: View, type: Int) {
        parentHelper.onStopNestedScroll(target, type)
        stopNestedScroll(type)
    }

    override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {
        // Returning false lets lists fling themselves; other children's flings go up the chain.
        return when (target) {
            is RecyclerView -> false
            else -> dispatchNestedPreFling(velocityX, velocityY)
        }
    }

    override fun onNestedScrollAccepted(child: View, target: View, axes: Int, type: Int) {
        parentHelper.onNestedScrollAccepted(child, target, axes)
        // Starting its own nested scroll lets this view pass amounts to its parent during the
        // gesture.
        startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, type)
    }
}
