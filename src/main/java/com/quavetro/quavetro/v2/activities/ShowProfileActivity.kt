/*
 * Shows the profile whose id comes in the "PROFILE_ID" extra as a rounded card. A collapsing app
 * bar holds the description, an action header and the avatar above a feed for that author id.
 * ProfileViewModel.fetchProfileById yields LiveData that ProfileObserver watches; it calls
 * bindProfile to fill the three view builders and connect the follow and more-menu handlers.
 * followed and bound keep the last profile bound, and both those handlers and the observer's error
 * path use them. The feed is attached while the card is built and released in onDestroy.
 */
package com.quavetro.quavetro.v2.activities

import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.ScrollingWithAvatar
import com.quavetro.quavetro.v2.controllers.AvatarView
import com.quavetro.quavetro.v2.controllers.DescriptionController
import com.quavetro.quavetro.v2.controllers.FeedController
import com.quavetro.quavetro.v2.controllers.ProfileActionsLayout
import com.quavetro.quavetro.v2.controllers.ReportBlockView
import com.quavetro.quavetro.v2.data.model.Profile
import com.quavetro.quavetro.v2.extensions.color
import com.quavetro.quavetro.v2.net.api.FeedType
import com.quavetro.quavetro.v2.net.rbound.Resource
import com.quavetro.quavetro.v2.viewmodels.ProfileViewModel
import com.quavetro.quavetro.v2.views.layouts.appBarLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import org.jetbrains.anko.cardview.v7.cardView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import org.koin.android.viewmodel.ext.android.getViewModel

class ShowProfileActivity : AppCompatActivity() {
    private var feed: FeedController? = null
    private lateinit var userViewModel: ProfileViewModel
    private var followed = false
    /**
     * This is the last bound profile. It stays null until the first success, so an error before
     * then rebinds nothing.
     */
    private var bound: Profile? = null

    private val headerController = ProfileActionsLayout()
    private val titleBuilder = DescriptionController()
    private val avatarBuilder = AvatarView()

    /**
     * This runs on every success and on every error. Each call rebinds the three builders and
     * connects handlers that capture this profile.
     */
    private fun bindProfile(profile: Profile) {
        followed = profile.followed
        bound = profile
        titleBuilder.bindProfile(profile)
        avatarBuilder.loadPhoto(profile)
        headerController.bindProfile(profile)
        // The choice between followProfile and unfollowProfile uses the value of followed at click
        // time, not at bind time.
        headerController.onFollowButton.connect {
            if (!followed) userViewModel.followProfile(profile)
            else userViewModel.unfollowProfile(profile)
        }
        // The popup anchors on headerController.root with the report entry hidden. Either entry
        // calls the view model, dismisses the popup and fires onGoBack, which finishes the
        // activity.
        headerController.onGoMore.connect {
            ReportBlockView().apply {
                show(headerController.root)
                report.visibility = View.GONE
                report.setOnClickListener {
                    userViewModel.reportProfile(profile)
                    dismissPopup()
                    headerController.onGoBack()
                }
                block.setOnClickListener {
                    userViewModel.blockProfile(profile)
                    dismissPopup()
                    headerController.onGoBack()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without an id, the activity finishes before building any view.
        val userId = getExtra<String>("PROFILE_ID") ?: run { finish(); return }

        // The feed is keyed by FeedType.AUTHOR_ID with the user id.
        feed = FeedController(FeedType.AUTHOR_ID, userId)

        frameLayout {
            fitsSystemWindows = true
            cardView {
                feed?.onAttach(this@ShowProfileActivity)
                // userViewModel is lateinit. It is assigned here, before observing, so the
                // handlers wired in bindProfile find it set.
                userViewModel = getViewModel<ProfileViewModel>()

                userViewModel.fetchProfileById(userId).observe(this@ShowProfileActivity, ProfileObserver(userId, this@ShowProfileActivity))
                radius = dip(16).toFloat()
                setCardBackgroundColor(color(R.color.white))
                setPadding(0, 0, 0, 0)
                elevation = 32f
                cardElevation = 32f
                appBarLayout {
                    // Insets are left to the outer frame, which has fitsSystemWindows set.
                    fitsSystemWindows = false
                    appBar.fitsSystemWindows = false

                    setExpanded(true, false)
                    with(toolbar) {
                        // Title, header and avatar are added to toolbar in this order.
                        titleBuilder.run { createView(toolbar).lparams(matchParent, wrapContent) }

                        headerController.run {
                            // The 50dp header stays pinned while the bar collapses.
                            createView(toolbar).lparams(matchParent, dip(50)) {
                                collapseMode = CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN
                            }
                        }

                        avatarBuilder.run {
                            // The avatar is 80dp, pinned, and centred 32dp below the bar's top.
                            createView(toolbar).lparams(dip(80), dip(80)) {
                                topMargin = dip(32)
                                bottomMargin = dip(8)
                                gravity = Gravity.CENTER_HORIZONTAL
                                collapseMode = CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN
                            }
                        }
                    }

                    feed?.run {
                        val layout = buildLayout(this@appBarLayout).lparams(matchParent, matchParent) {
                            behavior = AppBarLayout.ScrollingViewBehavior()
                        }

                        (layout.layoutParams as CoordinatorLayout.LayoutParams).behavior =
                            ScrollingWithAvatar(avatarBuilder.avatar)
                    }
                }

                headerController.onGoBack.connect { supportFinishAfterTransition() }
            }.lparams(matchParent, matchParent) {
                // Card margins are 16dp left and right, 32dp top and 28dp bottom.
                setMargins(dip(16), dip(32), dip(16), dip(28))
            }
        }
    }

    override fun onDestroy() {
        // The feed is released before super.onDestroy, matching onAttach in onCreate.
        feed?.release()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        // The home button finishes with the transition, like the header's back action, and reports
        // the item as handled.
        android.R.id.home -> {
            supportFinishAfterTransition()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    /**
     * The class is nested so it can reach the activity's private bound and bindProfile.
     */
    class ProfileObserver(
        private val profileId: String,
        private val activity: ShowProfileActivity
    ): Observer<Resource<Profile>> {
        override fun onChanged(t: Resource<Profile>?) {
            // Loading is ignored. An error binds the last bound profile again, so a refused follow
            // shows its button (not the progress) as it was.
            if (t is Resource.Error<Profile>) activity.bound?.let { activity.bindProfile(it) }
            if(t !is Resource.Success<Profile>) return
            // A success with null data is ignored.
            val profile = t.data  ?: return

            activity.bindProfile(profile)
        }

    }
}
