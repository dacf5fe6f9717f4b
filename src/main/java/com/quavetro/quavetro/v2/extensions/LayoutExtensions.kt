package com.quavetro.quavetro.v2.extensions

import android.view.Gravity
import android.widget.GridLayout
import androidx.constraintlayout.widget.ConstraintSet
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder

// Layout-parameter helpers for the grid bars (bottom navigation, billing plans) and constraint sets.

/**
 * A grid cell that shares the spare row width equally with the other weighted cells, its view
 * centred in it: the bottom bar's five slots spread over the whole bar.
 */
fun GridLayout.LayoutParams.constrainLayout() {
    columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
    setGravity(Gravity.CENTER)
}

/**
 * A grid cell whose width is an equal share of its row instead of a fixed one, filled by its view
 * (as a flex basis in percent would): the three price buttons split the plans row in thirds.
 */
fun GridLayout.LayoutParams.flexBasisPercent() {
    width = 0
    columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
}

/**
 * Centres the view horizontally in the parent; its width stays the one its layout params give.
 */
fun ConstraintSetBuilder.centeredHorizontallyParentWithStaticWidth(viewId: Int) {
    centerHorizontally(viewId, ConstraintSet.PARENT_ID)
}
