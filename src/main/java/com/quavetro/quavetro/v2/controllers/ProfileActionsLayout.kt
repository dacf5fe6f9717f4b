/*
 * Builds the white header bar of a profile screen with anko: a follow control at the start edge,
 * and a close image button and an ellipsis "more" button at the end edge. Clicks on the three
 * controls are forwarded to the onFollowButton, onGoBack and onGoMore delegates, so callers react
 * through those instead of through the views. createView must run before bindProfile, because the
 * follow controller is a lateinit field that is only assigned while the view is built.
 */
package com.quavetro.quavetro.v2.controllers

import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.core.action.ActionProvider
import com.quavetro.quavetro.v2.data.model.Profile
import org.jetbrains.anko.*

class ProfileActionsLayout {
    // Each private ActionProvider starts with an empty block and backs its public property through
    // Kotlin delegation. The layout only invokes the delegated value, so what actually runs
    // depends on what callers set on it.
    private val followButtonAction = ActionProvider<Unit> {  }
    val onFollowButton by followButtonAction

    private val goBackAction = ActionProvider<Unit> {  }
    val onGoBack by goBackAction

    private val goMoreAction = ActionProvider<Unit> {  }
    val onGoMore by goMoreAction


    // Assigned inside createView to the frame that it returns, so reading it before then throws
    // UninitializedPropertyAccessException.
    lateinit var root: FrameLayout
        private set

    private lateinit var followButton:FollowController

    fun createView(root: ViewGroup): FrameLayout {
        return root.frameLayout{
            // Inside this block a plain root would resolve to the ViewGroup parameter, so the
            // field is reached through the qualified this.
            this@ProfileActionsLayout.root = this
            backgroundColorResource = R.color.white
            id = View.generateViewId()
            followButton = FollowController().apply {
                createView(this@frameLayout).lparams {
                    margin = dip(8)
                    gravity = Gravity.START or Gravity.CENTER_VERTICAL
                }
                // Routes the controller's own follow click into this layout's follow action, so
                // listeners only need to attach here.
                followAction.set {
                    onFollowButton.invoke()
                }
            }
            imageButton {
                imageResource = R.drawable.ic_close
                // Resolve the themed borderless ripple to a drawable resource
                val outValue = TypedValue()
                context.theme.resolveAttribute(R.attr.selectableItemBackgroundBorderless, outValue, true)
                backgroundResource = outValue.resourceId
                padding = dip(8)
                scaleType = ImageView.ScaleType.FIT_CENTER
                setOnClickListener { onGoBack.invoke() }
            }.lparams(dip(32), dip(32)) {
                margin = dip(8)
                gravity = Gravity.END or Gravity.CENTER_VERTICAL
            }
            // The 32dp-wide ellipsis sits 60dp from the end edge. The close button ahead of it
            // uses 8dp margin plus 32dp width plus 8dp margin, which is 48dp, so about 12dp of
            // space separates the two.
            button{
                padding = 4
                val outValue = TypedValue()
                context.theme.resolveAttribute(R.attr.selectableItemBackgroundBorderless, outValue, true)
                backgroundResource = outValue.resourceId
                gravity = Gravity.CENTER
                textSizeDimen = R.dimen.text_big_size1
                textColorResource = R.color.black
                textResource = R.string.elipsize
                setOnClickListener { onGoMore.invoke() }
            }.lparams(dip(32), ViewGroup.LayoutParams.WRAP_CONTENT){
                marginEnd = dip(60)
                gravity = Gravity.END or Gravity.CENTER_VERTICAL
            }

        }
    }

    // Passes the profile on to the follow controller, and throws if createView has not yet
    // assigned it.
    fun bindProfile(profile: Profile) {
        followButton.bindProfile(profile)
    }
}
