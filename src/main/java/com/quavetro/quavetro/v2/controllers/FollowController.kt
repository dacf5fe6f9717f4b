/*
 * Builds a row holding a framed follow button, where either a text label or a progress spinner is
 * visible at a time. createView must run before bindProfile, since it assigns the lateinit views.
 * Tapping the label swaps it for the spinner and invokes followAction. Each bindProfile call
 * styles the frame and label from profile.followed, shows them and hides the spinner. The frame
 * stays hidden until the first bindProfile.
 */
package com.quavetro.quavetro.v2.controllers

import android.transition.TransitionManager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.quavetro.quavetro.v2.core.action.ActionProvider
import com.quavetro.quavetro.v2.data.model.Profile
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.padding
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView

/**
 * A Follow header controller
 */
@OptIn(ExperimentalUnsignedTypes::class)
class FollowController {

    /**
     * Set to the linear layout created in createView.
     */
    lateinit var root: ViewGroup

    /**
     * Delegated to ActionProvider with an empty lambda and called as a function from the label's
     * click listener.
     */
    val followAction by ActionProvider<Unit> {}

    private lateinit var followHolder: ViewGroup

    private lateinit var followed: TextView

    private lateinit var followedProgress: View

    fun createView(root: ViewGroup): LinearLayout {
        return root.linearLayout {
            this@FollowController.root = this
            id = View.generateViewId()
            frameLayout {
                // Hidden until bindProfile makes it visible.
                visibility = View.GONE
                backgroundResource = followBackground(false)

                followedProgress = progressBar {
                    visibility = View.GONE
                }.lparams(context.dip(28), context.dip(28)) { gravity = Gravity.CENTER }

                followed = textView {
                    gravity = Gravity.CENTER
                    // The spinner stays visible until the next bindProfile call restores the
                    // label.
                    setOnClickListener {
                        followedProgress.visibility = View.VISIBLE
                        followed.visibility = View.GONE
                        followAction()
                    }
                }.lparams(height = context.dip(28)) {
                    setMargins(context.dip(8), 0, context.dip(8), 0)
                    gravity = Gravity.CENTER
                }
            }.lparams {
                padding = dip(10)
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
            }.also {
                followHolder = it
            }
        }
    }

    fun bindProfile(profile: Profile) {
        // Animates the background and visibility changes below within followHolder.
        TransitionManager.beginDelayedTransition(followHolder)
        followHolder.backgroundResource = followBackground(profile.followed)
        followed.backgroundResource = followLabelBackground(profile.followed)
        followed.textColorResource = followLabelColor(profile.followed)
        followed.setTypeface(null, followTypeface(profile.followed))
        followHolder.visibility = View.VISIBLE
        followed.visibility = View.VISIBLE
        followedProgress.visibility = View.GONE

    }

}
