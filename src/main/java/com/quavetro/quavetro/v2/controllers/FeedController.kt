/*
 * Shows one message feed as a pull-to-refresh list inside a coordinator layout, with two hidden
 * placeholder views: one for an empty feed and one for a connectivity error. onAttach stores the
 * activity and the FeedViewModel, and buildLayout then starts the first load. Each load, whether
 * from building, pulling to refresh, retrying or paging, goes through loadFeed. loadFeed observes
 * the LiveData returned by the view model with the activity as lifecycle owner. feedObserver sends
 * each Success to showFeed and each Error to updateErrorVisibility, while release detaches the
 * observer from the last LiveData stored.
 */
package com.quavetro.quavetro.v2.controllers

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.ScrollListenerHolder
import com.quavetro.quavetro.v2.adapters.feed.FeedAdapter
import com.quavetro.quavetro.v2.data.model.Message
import com.quavetro.quavetro.v2.net.api.FeedType
import com.quavetro.quavetro.v2.net.exceptions.NoConnectivityException
import com.quavetro.quavetro.v2.net.rbound.Resource
import com.quavetro.quavetro.v2.styles.BoldPaddedCapsText
import com.quavetro.quavetro.v2.viewmodels.FeedViewModel
import com.quavetro.quavetro.v2.views.IconLabelView
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.button
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.design.coordinatorLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.support.v4.swipeRefreshLayout
import org.jetbrains.anko.wrapContent
import org.koin.android.viewmodel.ext.android.getViewModel
import java.lang.ref.WeakReference

/**
 * The type and profileId are passed unchanged to every FeedViewModel.loadFeed call, and profileId
 * defaults to an empty string.
 */
@OptIn(ExperimentalUnsignedTypes::class)
class FeedController(private val type: FeedType, private val profileId: String = "") : ViewFactory<CoordinatorLayout> {

    private lateinit var feedViewModel: FeedViewModel

    /**
     * Held weakly so the controller does not keep the activity alive; once it is cleared or never
     * set, loadFeed does nothing.
     */
    private var ownerRef = WeakReference<AppCompatActivity?>(null)

    private val paginator = ScrollListenerHolder()

    private val feedAdapter = FeedAdapter()

    private var swipeLayout: SwipeRefreshLayout? = null
    private lateinit var noContent: IconLabelView
    private lateinit var noInternetError: IconLabelView

    /**
     * Must run before buildLayout, because the reload at the end of building only loads when
     * ownerRef holds an activity.
     */
    fun onAttach(owner: AppCompatActivity) {
        ownerRef = WeakReference(owner)
        feedViewModel = owner.getViewModel<FeedViewModel>()
    }

    /**
     * Removes the observer only from the LiveData in feedLiveData, which is the one from the
     * latest load.
     */
    override fun release() {
        feedLiveData?.removeObserver(feedObserver)
    }

    override fun createView(parent: ViewGroup): CoordinatorLayout {
        return buildLayout(parent)
    }

    fun buildLayout(root: ViewGroup): CoordinatorLayout {
        return root.coordinatorLayout {
            // For PROFILE and AUTHOR_ID the placeholders are 250dp tall; every other type makes
            // them fill the parent.
            val contentHeight = when (type) {
                FeedType.PROFILE,
                FeedType.AUTHOR_ID -> dip(250)
                else -> matchParent
            }
            noContent = ankoView({ IconLabelView(it) }, theme = 0) {
                visibility = View.GONE
            }.lparams {
                width = matchParent
                height = contentHeight
            }
            swipeLayout = swipeRefreshLayout {
                // The spinner is turned off again in showFeed or in the observer's Error branch.
                setOnRefreshListener {
                    isRefreshing = true
                    reload()
                }
                recyclerView {
                    val manager = LinearLayoutManager(context)
                    layoutManager = manager
                    layoutParams = ViewGroup.LayoutParams(matchParent, matchParent)
                    adapter = feedAdapter
                    // loadMoreData is the callback given to the paginator, so paging requests go
                    // through loadFeed with forced set to true.
                    paginator.attachScrollListener(this, this@FeedController::loadMoreData)
                    val divider = DividerItemDecoration(
                        this.context,
                        manager.orientation
                    )
                    divider.setDrawable(resources.getDrawable(R.drawable.divider_spacing, null))
                    addItemDecoration(divider)
                }
            }.lparams(height = wrapContent)

            // No Internet
            noInternetError = ankoView({ IconLabelView(it) }, theme = 0) {
                id = View.generateViewId()
                setIconAndLabel(R.drawable.ic_no_internet, R.string.no_internet_connection)
                button {
                    backgroundResource = followBackground(false)
                    BoldPaddedCapsText(this)
                    setOnClickListener {
                        // Hidden before reloading; a later connectivity Error shows it again.
                        noInternetError.visibility = View.GONE
                        reload()
                    }
                    setText(R.string.try_again)
                }.layoutParams = LinearLayout.LayoutParams(dip(150), dip(40))
            }.lparams {
                width = matchParent
                height = contentHeight
            }
            // By default is it hidden (void state)
            noInternetError.visibility = View.GONE

            // This when is an expression over FeedType, so adding a new FeedType value needs a
            // branch here or the code will not compile; EXPLORE and AUTHOR_ID share the same icon
            // and label.
            val (iconRes, labelRes) = when (type) {
                FeedType.FOLLOWING -> R.drawable.ic_no_following_messages to R.string.no_content_following
                FeedType.DIRECT -> R.drawable.ic_no_direct_messages to R.string.no_content_direct
                FeedType.EXPLORE,
                FeedType.AUTHOR_ID -> R.drawable.ic_no_direct_messages to R.string.no_content_message
                FeedType.PROFILE -> R.drawable.ic_no_direct_messages to R.string.no_content_profile
                FeedType.BOOKMARKS -> R.drawable.ic_no_bookmarks to R.string.no_content_bookmarks
            }
            noContent.setIconAndLabel(iconRes, labelRes)

            reload()
        }
    }

    /**
     * reload passes forced = false and loadMoreData passes true. Each call observes a newly
     * returned LiveData and replaces feedLiveData with it.
     */
    private fun loadFeed(forced: Boolean = false) {
        ownerRef.get()?.let { currentActivity ->
            val liveData = feedViewModel.loadFeed(type, profileId, forced)
            liveData.observe(currentActivity, feedObserver)
            feedLiveData = liveData
        }
    }

    fun reload() {
        loadFeed()
    }

    private fun loadMoreData() {
        loadFeed(true)
    }

    /**
     * Runs on each Success. It also clears the refresh spinner and the connectivity error, so a
     * retry that succeeds restores the list view.
     */
    fun showFeed(data: List<Message>, hasMore: Boolean) {
        feedAdapter.submitList(data, hasMore)
        // Update paginatorScrollListener
        paginator.updateListenerState(false, hasMore)
        // Show empty view only when there is nothing to show
        updateEmptyView(data, hasMore)
        // Stop on Refreshing if was
        swipeLayout?.isRefreshing = false
        // Hide no internet
        hideNoInternetView()
    }

    /**
     * The placeholder shows only when nothing is loaded and nothing more is coming. For example,
     * an empty list with hasMore = true keeps it hidden.
     */
    private fun updateEmptyView(data: List<Message>, hasMore: Boolean) {
        this.noContent.visibility = if (data.isEmpty() && !hasMore) View.VISIBLE else View.GONE
    }

    private fun hideNoInternetView() {
        this.noInternetError.visibility = View.GONE
    }

    /**
     * Any other exception hides the connectivity view, and no other error view is shown.
     */
    private fun updateErrorVisibility(error: Resource.Error<List<Message>>) {
        this.noInternetError.visibility = if (error.exception is NoConnectivityException) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private val feedObserver = Observer<Resource<List<Message>>> { resource ->
        when (resource) {
            is Resource.Error -> {
                // Any other Resource subtype falls to the empty else branch and changes nothing.
                updateErrorVisibility(resource)
                // Stop on Refreshing if was
                swipeLayout?.isRefreshing = false
            }
            is Resource.Success -> showFeed(resource.data, resource.hasMore)
            else -> {}
        }
    }

    /**
     * Holds only the most recently observed LiveData and is set by loadFeed.
     */
    private var feedLiveData: LiveData<Resource<List<Message>>>? = null


}
