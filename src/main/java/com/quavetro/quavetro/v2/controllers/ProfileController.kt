/*
 * Builds the profile page header: three icon toggles passed to bind with PROFILE, BOOKMARKS and
 * WALLET, a duck count label, a centred title and a notification strip along the top. createView
 * must run before showDucks, because it is what assigns txtWallet and txtTitle. If the owner
 * activity is still reachable, createView also observes read notifications from the repository. It
 * shows each non-null one in the strip and hides it two seconds later, cancelling any hide still
 * pending. All child ids are generated before the constraint set at the end connects views by
 * those ids.
 */
package com.quavetro.quavetro.v2.controllers

import android.graphics.Color
import android.graphics.drawable.StateListDrawable
import android.transition.TransitionManager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.lifecycle.Observer
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.core.action.ActionBinder
import com.quavetro.quavetro.v2.core.action.ActionRegistry
import com.quavetro.quavetro.v2.data.model.NotificationFull
import com.quavetro.quavetro.v2.data.model.Profile
import com.quavetro.quavetro.v2.data.types.PageType
import com.quavetro.quavetro.v2.extensions.centeredHorizontallyParentWithStaticWidth
import com.quavetro.quavetro.v2.extensions.parentViewGroup
import com.quavetro.quavetro.v2.mapDistinct
import com.quavetro.quavetro.v2.storage.repository.NotificationRepository
import com.quavetro.quavetro.v2.styles.BoldSemiBigText
import com.quavetro.quavetro.v2.styles.RegularSemiBigText
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.END
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.START
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.toggleButton
import org.koin.android.ext.android.inject
import java.lang.ref.WeakReference

class ProfileController(
    navigator: ActionRegistry<PageType>,
    owner: AppCompatActivity
) : ActionBinder<PageType>(navigator) {

    /**
     * Resolved lazily through Koin from the owner, so the lookup first happens when createView
     * observes notifications.
     */
    val notificationRepository: NotificationRepository by owner.inject()
    /**
     * The same instance is inflated into the header and returned by getNotificationLayer.
     */
    private val notificationLayer = NotificationController(true)
    /**
     * Held weakly so this controller does not keep the activity reachable; if it has been
     * collected, createView skips the observer.
     */
    private val ownerRef = WeakReference(owner)

    /**
     * Assigned in createView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var txtWallet: TextView

    fun showDucks(profile: Profile) {
        // Null ducks falls back to the same "..." placeholder the label starts with, e.g. ducks =
        // 12 shows "12".
        txtWallet.text = profile.ducks?.toString() ?: "..."
    }

    lateinit var txtTitle: TextView

    /**
     * Returns the new ConstraintLayout after adding it to root.
     */
    fun createView(root: ViewGroup): ConstraintLayout = root.constraintLayout {
        backgroundColor = Color.WHITE

        // Empty texts and a null button drawable leave only the state drawable visible, so the
        // icon alone shows checked or unchecked.
        val profileToggle = toggleButton {
            // An id is required because the constraint set below connects views by id.
            id = View.generateViewId()
            text = ""
            textOn = ""
            textOff = ""
            backgroundDrawable = StateListDrawable().apply {
                // Order matters: StateListDrawable uses the first matching state, and the empty
                // state set matches everything, so it must come last.
                addState(intArrayOf(android.R.attr.state_checked), resources.getDrawable(R.drawable.ic_profile_active, null))
                addState(intArrayOf(), resources.getDrawable(R.drawable.ic_profile_inactive, null))
            }
            buttonDrawable = null
        }.lparams(dip(32), dip(32)) {
            margin = dip(8)
        }.bind(PageType.PROFILE)

        val bookmarksToggle = toggleButton {
            id = View.generateViewId()
            text = ""
            textOn = ""
            textOff = ""
            backgroundDrawable = StateListDrawable().apply {
                addState(intArrayOf(android.R.attr.state_checked), resources.getDrawable(R.drawable.ic_bookmarks_active, null))
                addState(intArrayOf(), resources.getDrawable(R.drawable.ic_bookmarks_inactive, null))
            }
            buttonDrawable = null
        }.lparams(dip(32), dip(32)) {
            margin = dip(8)
        }.bind(PageType.BOOKMARKS)

        val walletToggle = toggleButton {
            id = View.generateViewId()
            text = ""
            textOn = ""
            textOff = ""
            backgroundDrawable = StateListDrawable().apply {
                addState(intArrayOf(android.R.attr.state_checked), resources.getDrawable(R.drawable.ic_wallet_active, null))
                addState(intArrayOf(), resources.getDrawable(R.drawable.ic_wallet_inactive, null))
            }
            buttonDrawable = null
        }.lparams(dip(32), dip(32)) {
            margin = dip(8)
        }.bind(PageType.WALLET)

        // Shows "..." until showDucks supplies a value.
        txtWallet = textView("...") {
            id = View.generateViewId()
            RegularSemiBigText(this)
        }

        // Fixed 175dp width, centred horizontally by the constraint set below.
        txtTitle = textView(R.string.explore) {
            id = View.generateViewId()
            gravity = Gravity.CENTER
            BoldSemiBigText(this)
        }.lparams(width = dip(175))

        // The strip starts hidden, both the item view and the layout root, and is pinned across
        // the top at 44dp.
        notificationLayer.inflate(this)
            .also {
                it.visibility = View.GONE
                notificationLayer.layout.root.visibility = View.GONE
                it.backgroundResource = R.drawable.bg_notification_rect
            }
            .also {
                it.layoutParams = ViewGroup.LayoutParams(matchParent, it.dip(44))
            }
            .lparams(matchParent, dip(44)) {
                topToTop = ConstraintSet.PARENT_ID
                startToStart = ConstraintSet.PARENT_ID
                endToEnd = ConstraintSet.PARENT_ID
            }

        // Kept as the same Runnable instance so a pending hide can be cancelled
        var hideAction: Runnable = RunnableAction {}
        val owner = ownerRef.get()
        if (owner != null) {
            // Observed against the activity lifecycle.
            notificationRepository.getReadData().mapDistinct(true) { it }.observe(owner, Observer<NotificationFull> {
                when (it) {
                    // Null values are ignored, leaving the strip as it is.
                    null -> return@Observer
                    else -> {
                        // Cancels the earlier hide so each notification gets a full two seconds.
                        // For example, arrivals at 0s and 1.5s hide at 3.5s, not 2s. This only
                        // works because removeCallbacks receives the same Runnable instance that
                        // was posted.
                        notificationLayer.holder.itemView.removeCallbacks(hideAction)
                        // Animates the change in the strip's parent, if it has one.
                        notificationLayer.holder.itemView.parentViewGroup()?.let { group ->
                            TransitionManager.beginDelayedTransition(group)
                        }
                        notificationLayer.bind(it)

                        // Replaces the stored Runnable so the next notification can cancel this
                        // one.
                        hideAction = RunnableAction {
                            notificationLayer.holder.itemView.parentViewGroup()?.let { group ->
                                TransitionManager.beginDelayedTransition(group)
                            }
                            notificationLayer.holder.itemView.visibility = View.GONE
                        }

                        notificationLayer.holder.itemView.postDelayed(hideAction, 2_000)
                    }
                }
            })
        }

        // Profile sits at the start and bookmarks right after it; the wallet toggle sits at the
        // end, with the duck label 8dp before it. All four are centred vertically.
        applyConstraintSet {
            profileToggle {
                centerVertically(profileToggle.id, PARENT_ID)
                connect(START to START of PARENT_ID)
            }

            bookmarksToggle {
                centerVertically(bookmarksToggle.id, PARENT_ID)
                connect(START to END of profileToggle)
            }

            walletToggle {
                centerVertically(walletToggle.id, PARENT_ID)
                connect(END to END of PARENT_ID)
            }

            txtWallet {
                centerVertically(txtWallet.id, PARENT_ID)
                connect(END to START of walletToggle margin dip(8))
            }

            centeredHorizontallyParentWithStaticWidth(txtTitle.id)
        }
    }

    fun getNotificationLayer(): NotificationController = notificationLayer
}
