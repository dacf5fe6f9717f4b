/*
 * CoordinatorLayout behavior that resizes an avatar view as the app bar scrolls. On each app bar
 * change it computes scroll progress from 0 (expanded) to 1 (collapsed) and caches the avatar's
 * base size and bottom margin on the first call. It then sets the avatar's size to its starting
 * size plus twice the base times the progress, and damps that growth near the end of the collapse.
 * Child positioning is left to ScrollingViewBehavior.
 */
package com.quavetro.quavetro.v2

import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import org.jetbrains.anko.dip

class ScrollingWithAvatar(private val avatarView: View) : AppBarLayout.ScrollingViewBehavior() {

    // initial sizes of avatar view
    private var initialWidth: Int = -1
    private var initialHeight: Int = -1
    /**
     * Like the sizes above, -1 means not yet read from the avatar's layout params.
     */
    private var bottomMargin: Int = -1
    // remaining scroll range below which the avatar growth is damped
    private var collapsedHeight = -1
    // how much avatar view should grow
    private val extraWidth = avatarView.context.dip(34)
    private val extraHeight = avatarView.context.dip(34)

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        val appBarLayout = dependency as AppBarLayout
        val totalScrollRange = appBarLayout.totalScrollRange
        val yOffset = appBarLayout.y * 1f
        val negativeScrollRange = -totalScrollRange
        val position = yOffset / negativeScrollRange

        val params = avatarView.layoutParams

        if (initialWidth == -1) {
            // The first width read is taken to include extraWidth already. For example, a 168 px
            // width with extraWidth 68 px gives a base of 100.
            initialWidth = params.width - extraWidth
        }
        if (initialHeight == -1) {
            initialHeight = params.height - extraHeight
        }
        if (bottomMargin == -1) {
            bottomMargin = (avatarView.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin
        }
        // cache/calculate initial value
        if (collapsedHeight == -1) {
            // With base 100, extra 68 and a bottom margin of 10, the threshold is 100 + 68 + 60 =
            // 228.
            collapsedHeight = initialHeight + extraHeight + bottomMargin * 6
        }
        // This is the progress at which damping begins. With a range of 600 and a threshold of
        // 228, it is (600 - 228) / 600 = 0.62, and offsetDiff is still 1 at that point, so the
        // size changes smoothly.
        val offsetToCollapseAtRatio = (totalScrollRange * 1f - collapsedHeight) / totalScrollRange
        // damp the growth once the remaining scroll range reaches the threshold
        val offsetDiff = if (collapsedHeight < totalScrollRange + yOffset) 1f else 1f - ((position - offsetToCollapseAtRatio) * 1.5f) / (1f - offsetToCollapseAtRatio)

        // Using the numbers above: progress 0 gives 168, progress 0.5 gives 168 + 100 = 268, and
        // at progress 1 offsetDiff is 1 - 1.5 = -0.5, which gives 168 - 100 = 68, so the avatar
        // grows and then shrinks.
        params.width = initialWidth + extraWidth + (initialWidth * 2f * position * offsetDiff).toInt()
        params.height = initialHeight + extraHeight + (initialHeight * 2f * position * offsetDiff).toInt()

        // Assigning layoutParams requests a new layout; changing the fields of params alone would
        // not.
        avatarView.layoutParams = params


        return super.onDependentViewChanged(parent, child, dependency)
    }
}
