/*
 * Builds the image picker screen as a FrameLayout holding a rounded white card. The card's app bar
 * area holds a titled toolbar, a no-content icon-and-label view and, only when storage permission
 * was granted at construction, a three-column photo grid. The caller runs buildLayout once, then
 * reads the exposed views from the lateinit fields. grid stays uninitialized when permission was
 * missing, so reading it then throws.
 */
package com.quavetro.quavetro.v2.activities.imagepickup

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.GridView

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.controllers.ToolbarLayout
import com.quavetro.quavetro.v2.extensions.colorFrom
import com.quavetro.quavetro.v2.ui.ViewFactory
import com.quavetro.quavetro.v2.views.IconLabelView
import com.quavetro.quavetro.v2.views.layouts.appBarLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout

import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.cardview.v7.cardView
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.gridView
import org.jetbrains.anko.matchParent

class ImagePickupLayout(private val permissionGranted: Boolean): ViewFactory<FrameLayout> {

    /**
     * Assigned only in the permission-granted branch of buildLayout.
     */
    lateinit var grid: GridView
    lateinit var toolbarView: ToolbarLayout
    lateinit var noContent: IconLabelView

    override fun buildLayout(context: Context): FrameLayout = context.frameLayout {
        fitsSystemWindows = true

        cardView {
            radius = dip(16).toFloat()
            setCardBackgroundColor(colorFrom(R.color.white))
            setPadding(0, 0, 0, 0)
            elevation = 32f
            cardElevation = 32f

            appBarLayout {
                // Kept in toolbarView so the caller can attach a back handler after building.
                val toolbarLayout = ToolbarLayout(R.string.select_photo)
                toolbarLayout.createView(toolbar).layoutParams = CollapsingToolbarLayout.LayoutParams(matchParent, toolbar.dip(50)).apply {
                    collapseMode = CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN
                }
                toolbarView = toolbarLayout
                // Starts with the storage-permission message; the caller swaps the label once
                // permission exists.
                noContent = ankoView({ IconLabelView(it) }, theme = 0) {}.apply {
                    layoutParams = CoordinatorLayout.LayoutParams(matchParent, matchParent).apply {
                        behavior = AppBarLayout.ScrollingViewBehavior()
                    }
                }.setIconAndLabel(
                    R.drawable.ic_big_photo_roll,
                    R.string.no_permission_storage)
                if (permissionGranted) {
                    // Added after noContent with the same full-size params, so it is drawn above
                    // it and hides the message while visible.
                    grid = gridView {
                        backgroundColorResource = R.color.white
                        setPadding(0, 0, 0, 0)
                        numColumns = 3
                        // Spare width goes to the columns. With a 304dp-wide grid and two 2dp
                        // gaps, each column gets (304 - 4) / 3 = 100dp.
                        stretchMode = GridView.STRETCH_COLUMN_WIDTH
                        horizontalSpacing = dip(2)
                        verticalSpacing = dip(2)
                        gravity = Gravity.CENTER
                    }.apply {
                        layoutParams = CoordinatorLayout.LayoutParams(matchParent, matchParent).apply {
                            behavior = AppBarLayout.ScrollingViewBehavior()
                        }
                    }
                }
            }
        }.lparams(matchParent, matchParent) {
            // Leaves 16dp on each side, 32dp above and 28dp below the card.
            setMargins(dip(16), dip(32), dip(16), dip(28))
        }
    }

}
