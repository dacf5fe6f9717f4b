/*
 * Builds a toolbar strip inside a ConstraintLayout, with a back button, an author header, a "more"
 * button and a notification banner laid over them, and shows each notification from the repository
 * for two seconds. Button clicks go to the onGoBack and onGoMore actions. createView must run
 * before anything reads view. The notification observer is tied to the owner activity's lifecycle,
 * and the activity is held only weakly.
 */
package com.quavetro.quavetro.v2.controllers

import android.transition.TransitionManager
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Observer
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.core.action.ActionProvider
import com.quavetro.quavetro.v2.data.model.NotificationFull
import com.quavetro.quavetro.v2.extensions.parentGroup
import com.quavetro.quavetro.v2.mapFiltered
import com.quavetro.quavetro.v2.storage.repository.NotificationRepository
import java.lang.ref.WeakReference
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.button
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.START
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textSizeDimen
import org.jetbrains.anko.wrapContent
import org.koin.android.ext.android.inject

class NotificationToolbarUi(owner: AppCompatActivity) {
    val header = AuthorHeaderView()
    val onGoBack by ActionProvider<Unit> { }
    val onGoMore by ActionProvider<Unit> { }

    /**
     * Held weakly so this UI does not keep the activity alive; if the activity is already gone
     * when createView runs, no observer is registered.
     */
    private val ownerRef = WeakReference(owner)
    val notificationLayer = NotificationController(true)

    val notificationRepository by owner.inject<NotificationRepository>()

    /**
     * Set only by createView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var view: FrameLayout

    /**
     * Runs as an extension on the Anko constraint layout, so the frame is added to that layout and
     * then pinned to its top-start corner.
     */
    fun _ConstraintLayout.createView() {
        view = frameLayout {
            id = View.generateViewId()
            transitionName = "toolbar"
            elevation = 8f
            backgroundResource = R.drawable.bg_gradient_black
            imageButton {
                setOnClickListener { onGoBack.call() }
                // Borderless ripple taken from the theme
                val outValue = TypedValue()
                // With resolveRefs true, outValue.resourceId holds the drawable reference used as
                // the button background.
                context.theme.resolveAttribute(R.attr.selectableItemBackgroundBorderless, outValue, true)
                backgroundResource = outValue.resourceId
                elevation = 8f
                padding = 0
                adjustViewBounds = true
                setImageResource(R.drawable.ic_back_white)
            }.lparams(dip(40), dip(40)) {
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
            }

            with(header) {
                createView(this@frameLayout).lparams {
                    width = wrapContent
                    height = wrapContent
                    gravity = Gravity.CENTER
                    // The 64dp side margins keep the centred header clear of the 40dp buttons at
                    // both ends.
                    setMargins(dip(64), 0, dip(64), 0)
                }
            }

            button {
                padding = 4
                textResource = R.string.elipsize
                textSizeDimen = R.dimen.text_big_size1
                textColorResource = R.color.white
                gravity = Gravity.CENTER
                setOnClickListener { onGoMore.call() }
                // Same theme lookup as the back button, so both buttons show the same ripple.
                val outValue = TypedValue()
                context.theme.resolveAttribute(R.attr.selectableItemBackgroundBorderless, outValue, true)
                backgroundResource = outValue.resourceId
            }.lparams(dip(40), dip(40)) {
                gravity = Gravity.END or Gravity.CENTER_VERTICAL
            }

            // The banner and its root start hidden, so the toolbar shows no notification until one
            // arrives.
            notificationLayer.inflate(this@frameLayout).apply {
                visibility = View.GONE
                notificationLayer.layout.root.visibility = View.GONE
                backgroundResource = R.drawable.bg_notification_rect
                // The lparams call below sets FrameLayout params and replaces these, adding top
                // gravity.
                layoutParams = ViewGroup.LayoutParams(matchParent, dip(44))
            }.lparams(matchParent, dip(44)) {
                width = matchParent
                height = dip(44)
                gravity = Gravity.TOP
            }
        }
        // The frame is 56dp tall while the banner is 44dp, so the banner covers only the upper
        // part of the toolbar.
        view.layoutParams = ConstraintLayout.LayoutParams(matchParent, dip(56))

        ownerRef.get()?.let { activity ->
            // Kept as the same Runnable instance so a pending hide can be cancelled
            var hideAction: Runnable = RunnableAction {}
            // Observing with the activity as lifecycle owner means updates stop when the activity
            // is destroyed.
            notificationRepository.getReadData().mapFiltered(true) { it }.observe(activity, Observer<NotificationFull> { notification ->
                notification?.let { data ->
                    // The previous hide is cancelled, so it cannot hide this notification early.
                    notificationLayer.holder.itemView.removeCallbacks(hideAction)

                    // Animates the banner change when the view has a parent; without one the
                    // change happens without a transition.
                    notificationLayer.holder.itemView.parentGroup?.let { parent ->
                        TransitionManager.beginDelayedTransition(parent)
                    }

                    notificationLayer.bind(data)

                    // A new Runnable is made per notification and stored, so the next emission can
                    // remove exactly this one.
                    hideAction = RunnableAction {
                        notificationLayer.holder.itemView.parentGroup?.let { parent ->
                            TransitionManager.beginDelayedTransition(parent)
                        }
                        notificationLayer.holder.itemView.visibility = View.GONE
                    }
                    // Each new notification restarts the two-second timer: arrivals at 0 ms and
                    // 1500 ms give one hide at 3500 ms.
                    notificationLayer.holder.itemView.postDelayed(hideAction, 2000)
                }
            })
        }

        // Constraints are applied after the frame is added, because they refer to its generated
        // id.
        applyConstraintSet {
            view {
                connect(
                    START to START of ConstraintSet.PARENT_ID,
                    TOP to TOP of ConstraintSet.PARENT_ID
                )
            }
        }
    }
}
