/*
 * Builds MainActivity's main screen with Anko: a collapsing app bar with a profile description,
 * avatar, toolbar, paged content, a settings panel and a pull-to-refresh notification list, above
 * a bottom navigation bar and a centred create-message button. Page changes flow through one
 * ActionRegistry shared by the toolbar and bottom bar; its handler switches the pager, and the
 * pager's change callback sets the title, app bar expansion and panel visibility. createView must
 * run before any other member is used, because it assigns the lateinit controllers and view
 * models. It also starts observing notifications, the profile, the direct and profile feeds and
 * both settings streams, and dispose later detaches the profile observer.
 */
package com.quavetro.quavetro.v2.controllers

import android.view.Gravity
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.ScrollListenerHolder
import com.quavetro.quavetro.v2.activities.MainActivity
import com.quavetro.quavetro.v2.activities.createmessage.CreateMessageActivity
import com.quavetro.quavetro.v2.core.action.ActionRegistry
import com.quavetro.quavetro.v2.data.model.Message
import com.quavetro.quavetro.v2.data.model.NotificationFull
import com.quavetro.quavetro.v2.data.model.NotificationSettings
import com.quavetro.quavetro.v2.data.model.PrivacySettings
import com.quavetro.quavetro.v2.data.model.Profile
import com.quavetro.quavetro.v2.data.types.PageType
import com.quavetro.quavetro.v2.net.api.FeedType
import com.quavetro.quavetro.v2.net.exceptions.NoConnectivityException
import com.quavetro.quavetro.v2.net.rbound.Resource
import com.quavetro.quavetro.v2.viewmodels.AccountViewModel
import com.quavetro.quavetro.v2.viewmodels.FeedViewModel
import com.quavetro.quavetro.v2.views.layouts.AppBarContainer
import com.quavetro.quavetro.v2.views.layouts.appBarLayout
import com.quavetro.quavetro.v2.views.createMenuButton
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.matchConstraint
import org.jetbrains.anko.constraint.layout.themedConstraintLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.support.v4.swipeRefreshLayout
import org.jetbrains.anko.wrapContent
import org.koin.android.viewmodel.ext.android.getViewModel

class MainPageUi: ViewComponent<MainActivity> {

    private lateinit var coordinator: AppBarContainer
    private lateinit var contentController: PagerController
    private lateinit var toolbarController: ProfileController
    lateinit var settingsController: SettingsController
    private lateinit var bottomNavigationController: BottomNavController
    private lateinit var descriptionController: DescriptionController
    private lateinit var avatarController: AvatarView
    /**
     * Keeps the exact LiveData that profileObserver was added to, so stopObservingProfile can
     * remove it; it stays null until createView runs.
     */
    private var profileLiveData: LiveData<Resource<Profile>>? = null
    private lateinit var feedViewModel: FeedViewModel
    lateinit var accountViewModel: AccountViewModel
    private lateinit var notificationViewModel: NotificationViewModel
    lateinit var notifications: RecyclerView
    /**
     * Set by the feed observers, and true only when a feed has no items and no further pages; it
     * decides whether a navigation tooltip is shown.
     */
    private var privateFeedEmpty = false
    private var profileFeedEmpty = false
    /**
     * Set when a feed load fails with NoConnectivityException; the next successful load of either
     * feed clears it and requests the current profile again.
     */
    private var profileReloadPending = false
    private lateinit var notificationSwipe: SwipeRefreshLayout
    /**
     * Starts on EXPLORE, so neither tooltip can appear until the user selects the private or
     * profile page.
     */
    private var currentPage = PageType.EXPLORE


    /**
     * The pager switches first and currentPage is recorded before the refresh helpers run, because
     * both helpers check currentPage against the page just chosen.
     */
    private val pageSelector = ActionRegistry<PageType>().apply {
        setHandler {
            contentController.selectPage(it)
            currentPage = it // change current tab
            when (currentPage) {
                PageType.PRIVATE -> refreshPrivateNavigation()
                PageType.PROFILE -> refreshProfileNavigation()
                else -> { }
            }
        }
    }
    /**
     * Only a Success rebinds the header, so loading or error results leave the last bound profile
     * on screen.
     */
    private val profileObserver = Observer<Resource<Profile>> {
        when (it) { is Resource.Success -> {
            bindProfile(it.data)
        }
            else -> {}
        }
    }

    val notificationsAdapter = NotificationAdapter()

    /**
     * Builds a separate observer for each feed, but every observer shares profileReloadPending, so
     * a connectivity error on one feed can trigger the profile reload on the other's success.
     */
    private fun feedObserver(
        onLoaded: (isEmpty: Boolean) -> Unit): Observer<Resource<List<Message>>> {
        return Observer { resource ->
            when (resource) {
                is Resource.Error -> {
                    if (resource.exception is NoConnectivityException) {
                        profileReloadPending = true
                    }
                }
                is Resource.Success -> {
                    if (profileReloadPending) {
                        profileReloadPending = false
                        accountViewModel.getCurrentProfile()
                    }

                    // Empty data with hasMore false passes true; empty data with hasMore true
                    // passes false, since later pages may still hold messages.
                    onLoaded(resource.data.isEmpty() && !resource.hasMore)
                }
                else -> {}
            }
        }
    }

    /**
     * position is the pager index compared with PageType ordinals, so the pager's page order must
     * match PageType's declaration order.
     */
    private fun changeContentPageDetails(position: Int, title: String) {
        toolbarController.txtTitle.setText(title)
        // The app bar is expanded, without animation, only for the profile page and collapsed for
        // every other page.
        coordinator.setExpanded(position == PageType.PROFILE.ordinal, false)
        // Every page change closes the notification and settings panels, whichever of them was
        // open.
        notificationSwipe.visibility = View.GONE
        settingsController.root.visibility = View.GONE


        descriptionController.root.visibility = if (position == PageType.PROFILE.ordinal) View.VISIBLE else View.GONE
        avatarController.avatar.visibility = if (position == PageType.PROFILE.ordinal) View.VISIBLE else View.GONE

        // Exactly the binding whose page ordinal equals position is checked, and every other
        // binding is unchecked.
        pageSelector.getBindings().forEach { (key, value) -> value.setChecked(
            key.ordinal == position
        ) }
    }

    private fun bindProfile(data: Profile) {
        descriptionController.bindProfile(data)
        toolbarController.showDucks(data)
        avatarController.loadPhoto(data)
    }

    private fun refreshPrivateNavigation() {
        // The page check matters because the feed observers also call this whenever the direct
        // feed loads, even while another page is showing.
        if (currentPage == PageType.PRIVATE && privateFeedEmpty) {
            bottomNavigationController.showCreateMessageTooltip()
        }
    }

    private fun refreshProfileNavigation() {
        // Same guard as the private page: the explore tooltip only shows while the profile page is
        // current and its feed is known to be empty.
        if (currentPage == PageType.PROFILE && profileFeedEmpty) {
            bottomNavigationController.showExploreTooltip()
        }
    }

    override fun createView(ui: AnkoContext<MainActivity>): ConstraintLayout = ui.themedConstraintLayout(R.style.MainTheme) {
        coordinator = appBarLayout {
            descriptionController = DescriptionController()
            with(toolbar) {
                descriptionController.createView(this)
                    .lparams(matchParent, wrapContent) {
                        topMargin = dip(50)
                    }
            }
            // Hidden at first; changeContentPageDetails shows it only on the profile page.
            descriptionController.root.visibility = View.GONE

            avatarController = AvatarView()
            with(toolbar) {
                avatarController.createView(this)
                    .lparams(dip(80), dip(80)) {
                        topMargin = dip(70)
                        gravity = Gravity.CENTER_HORIZONTAL
                    }
                    .visibility = View.GONE
            }

            // Receives the same pageSelector as the bottom bar, so a selection made in either
            // place drives one handler.
            toolbarController = ProfileController(pageSelector, ui.owner)
            with(toolbar) {
                toolbarController.createView(this)
                    .lparams(matchParent, dip(50)) {
                        collapseMode = CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN
                    }
            }

            contentController = PagerController()
            // The change callback is registered on the pager before its view is created.
            contentController.onPageChanged(::changeContentPageDetails)
            contentController.onAttach(ui.owner)
            contentController.createView(this).lparams(matchParent, matchParent) {
                // ScrollingViewBehavior places the pager below the app bar and lets scrolling
                // collapse it; the settings panel and notification list use the same behaviour.
                behavior = AppBarLayout.ScrollingViewBehavior()
            }

            settingsController = SettingsController()
            settingsController.createView(this)
                .apply { visibility = View.GONE }
                .lparams(matchParent, matchParent) {
                    behavior = AppBarLayout.ScrollingViewBehavior()
                }

            notificationSwipe = swipeRefreshLayout {
                visibility = View.GONE
                notifications = recyclerView {
                    backgroundColorResource = R.color.white
                    layoutManager = LinearLayoutManager(context)
                    // Qualified with this@MainPageUi so it refers to this class's adapter field.
                    adapter = this@MainPageUi.notificationsAdapter
                }
            }.lparams(matchParent, matchParent) {
                behavior = AppBarLayout.ScrollingViewBehavior()
            }
        }.lparams(matchParent, matchConstraint)

        // Shares pageSelector with the toolbar, so tapping a tab goes through the same handler.
        bottomNavigationController = BottomNavController(pageSelector)
        bottomNavigationController.createBottomBar(this).lparams(matchParent, dip(48))

        val messageButton = createMenuButton().lparams(dip(68), dip(68))
        messageButton.setOnClickListener {
            val activity = ui.owner
            activity.startActivity(activity.intentFor<CreateMessageActivity>())
        }

        // the settings and notification panels are toggled and hide each other
        descriptionController.onShowSettings {
            // Opening settings also hides the notifications, description and avatar, and a second
            // tap closes settings.
            notificationSwipe.visibility = View.GONE
            descriptionController.root.visibility = View.GONE
            avatarController.avatar.visibility = View.GONE
            settingsController.root.visibility =
                if (settingsController.root.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        descriptionController.onShowNotifications {
            // Notifications hide only the settings panel, so the description and avatar stay as
            // the page left them.
            settingsController.root.visibility = View.GONE
            notificationSwipe.visibility =
                if (notificationSwipe.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }

        // The coordinator's matchConstraint height, with its top tied to the parent and its bottom
        // to the navigation bar's top, makes it fill exactly the space above the bar.
        applyConstraintSet {
            coordinator {
                connect(TOP to TOP of PARENT_ID)
                connect(BOTTOM to TOP of bottomNavigationController.root)
            }
            bottomNavigationController.root.invoke {
                connect(BOTTOM to BOTTOM of PARENT_ID)
            }
            centerHorizontally(messageButton.id, PARENT_ID)
            messageButton {
                // The button is pinned 4dp above the parent's bottom, so it sits over the 48dp
                // navigation bar rather than above it.
                connect(BOTTOM to BOTTOM of PARENT_ID margin dip(4))
            }
        }

        notificationViewModel = ui.owner.getViewModel()
        val scrollHolder = ScrollListenerHolder()
        // When the list's scroll listener fires, getNotifications(true) is called.
        scrollHolder.attachScrollListener(notifications) {
            notificationViewModel.getNotifications(true)
        }
        // The LiveData returned by the no-argument call is observed once; later calls from
        // scrolling and pull-to-refresh are expected to feed the same stream.
        notificationViewModel.getNotifications().observe(ui.owner, Observer<Resource<List<NotificationFull>>> { resource ->
            when (resource) {
                is Resource.Success -> {
                    // Success stops the refresh spinner and hands the adapter the items together
                    // with hasMore.
                    notificationSwipe.isRefreshing = false
                    notificationsAdapter.setItems(resource.data, resource.hasMore)
                    scrollHolder.updateListenerState(false, resource.hasMore)
                }
                is Resource.Error -> {
                    // A failed load ends the spinner too, and the next scroll to the end may load
                    // again.
                    notificationSwipe.isRefreshing = false
                    scrollHolder.updateListenerState(false, true)
                }
                else -> {}
            }
        })

        // swiping an unread notification marks it as read
        val touchHelper = ItemTouchHelper(NotificationSwipeCallback { position ->
            val notification = notificationsAdapter.getNotification(position)
            // The callback returns true only for an unread notification after markAsRead is
            // requested; a notification that is already read returns false.
            if (!notification.read) {
                notificationViewModel.markAsRead(notification)
                true
            } else {
                false
            }
        })
        touchHelper.attachToRecyclerView(notifications)

        // Pull-to-refresh calls getNotifications(false), as opposed to the true used when
        // scrolling.
        notificationSwipe.setOnRefreshListener {
            notificationViewModel.getNotifications(false)
        }

        accountViewModel = ui.owner.getViewModel()
        // The returned LiveData is observed and stored so that dispose can detach the same
        // observer later.
        val profileData = accountViewModel.getCurrentProfile()
        profileData.observe(ui.owner, profileObserver)
        profileLiveData = profileData

        feedViewModel = ui.owner.getViewModel()
        // Each feed's flag is updated before its refresh helper runs, so the tooltip check sees
        // the new emptiness.
        feedViewModel.loadFeed(FeedType.DIRECT).observe(ui.owner, feedObserver {
            privateFeedEmpty = it
            refreshPrivateNavigation()
        })
        feedViewModel.loadFeed(FeedType.PROFILE).observe(ui.owner, feedObserver {
            profileFeedEmpty = it
            refreshProfileNavigation()
        })

        // on a failed update the settings the server last confirmed are shown again
        accountViewModel.getNotificationSettings().observe(ui.owner, Observer<Resource<NotificationSettings>> { resource ->
            if (resource is Resource.Success) {
                // lateinit lets receiver pass itself to each rebind, so every change made in the
                // settings panel goes through updateNotificationSettings again.
                lateinit var receiver: (NotificationSettings) -> Unit
                // The values the server last confirmed: the load, then each successful update.
                var confirmed = resource.data
                receiver = { settings ->
                    accountViewModel.updateNotificationSettings(settings).observe(ui.owner, Observer<Resource<NotificationSettings>> { result ->
                        if (result is Resource.Success) {
                            // Only a Success moves the confirmed values forward; for example, load
                            // A, then a failed change to B rebinds A.
                            confirmed = result.data
                            settingsController.bindNotificationSettings(result.data, receiver)
                        } else {
                            // Any non-success result rebinds the values the server last confirmed,
                            // so the controls snap back to them.
                            settingsController.bindNotificationSettings(confirmed, receiver)
                        }
                    })
                }
                // The first bind uses the loaded values; each later bind comes from an update
                // result.
                settingsController.bindNotificationSettings(resource.data, receiver)
            }
        })

        // Privacy settings follow the same scheme as notification settings: each change is sent,
        // and the panel is rebound from the result or from the last confirmed values.
        accountViewModel.getPrivacySettings().observe(ui.owner, Observer<Resource<PrivacySettings>> { resource ->
            if (resource is Resource.Success) {
                lateinit var receiver: (PrivacySettings) -> Unit
                var confirmed = resource.data
                receiver = { settings ->
                    accountViewModel.updatePrivacySettings(settings).observe(ui.owner, Observer<Resource<PrivacySettings>> { result ->
                        if (result is Resource.Success) {
                            confirmed = result.data
                            settingsController.bindPrivacySettings(result.data, receiver)
                        } else {
                            settingsController.bindPrivacySettings(confirmed, receiver)
                        }
                    })
                }
                settingsController.bindPrivacySettings(resource.data, receiver)
            }
        })
    }

    fun stopObservingProfile() {
        // Does nothing when createView never ran, because profileLiveData is still null.
        profileLiveData?.removeObserver(profileObserver)
    }

    /**
     * Builds a new AccountControls around the settings panel on each call, so it needs createView
     * to have run first.
     */
    fun account() = AccountControls(settingsController)

    /**
     * Wraps the account view model assigned in createView, so calling it earlier fails on the
     * unset lateinit.
     */
    fun session() = Session(accountViewModel)

    /**
     * Only the profile observer is removed here; the other observers use ui.owner as their
     * lifecycle owner.
     */
    fun dispose() = stopObservingProfile()

}
