/*
 * Builds the blocked-users screen with Anko: an app bar holding a search panel and a pinned
 * toolbar, a swipe-refresh wrapper around a RecyclerView bound to one BlockedUsersAdapter, and an
 * IconLabelView for the empty state. The owning activity must call createView first, because the
 * views are lateinit and the other methods touch them. setupScreen then sets the title and
 * empty-state icon and links the toolbar's back action to onBack. setProfiles hands data to the
 * adapter and also decides whether the empty view shows, while search text goes to the search
 * panel's callback.
 */
package com.quavetro.quavetro.v2.controllers

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.activities.blockedusers.BlockedUsersActivity
import com.quavetro.quavetro.v2.adapters.blocked.BlockedUsersAdapter
import com.quavetro.quavetro.v2.core.action.ActionProvider
import com.quavetro.quavetro.v2.data.model.Profile
import com.quavetro.quavetro.v2.views.IconLabelView
import com.quavetro.quavetro.v2.views.layouts.appBarLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.support.v4.swipeRefreshLayout
import org.jetbrains.anko.wrapContent

class BlockedUsersUi : AnkoComponent<BlockedUsersActivity> {

    /**
     * Actions the owner binds to: onBack fires from the toolbar's back action once setupScreen has
     * run, and onRefresh fires from a swipe-to-refresh gesture.
     */
    val onBack by ActionProvider<Unit> {}
    val onRefresh by ActionProvider<Unit> {}

    private lateinit var recyclerView: RecyclerView
    private lateinit var noContent: IconLabelView
    private lateinit var swipeLayout: SwipeRefreshLayout
    private var searchToolbar: SearchPanel = SearchPanel()
    private val toolbar = ToolbarLayout()

    /**
     * This single instance is attached to the RecyclerView in buildLayout, so items set here reach
     * the visible list.
     */
    val adapter = BlockedUsersAdapter()
    /**
     * Needs createView to have run, since updateNoContent writes to the lateinit noContent view.
     */
    fun setProfiles(data: List<Profile>, lastPage: Boolean) {
        adapter.setItems(data, lastPage)
        updateNoContent(data, lastPage)
    }

    fun setSearchCallback(callback: (text: String?) -> Boolean) {
        searchToolbar.setQueryCallback(callback)
    }

    override fun createView(ui: AnkoContext<BlockedUsersActivity>): View =
        buildLayout(ui)

    fun buildLayout(ui: AnkoContext<BlockedUsersActivity>) = ui.appBarLayout {
        // Both bars are laid out inside the app bar, so its layout params and dimensions apply
        with(toolbar) {
            searchToolbar.createView(this).lparams(matchParent, wrapContent) {
                topMargin = dip(50)
            }
        }
        with(toolbar) {
            this@BlockedUsersUi.toolbar.createView(this).lparams(matchParent, dip(50)) {
                // Pinned, so the toolbar stays in the 50dp left when the bar collapses.
                collapseMode = CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN
            }
        }

        swipeLayout = swipeRefreshLayout {
            isEnabled = false
            // Shows the spinner before notifying the owner through onRefresh.
            setOnRefreshListener {
                isRefreshing = true
                onRefresh()
            }

            recyclerView = recyclerView {
                layoutParams = ViewGroup.LayoutParams(matchParent, matchParent)
                layoutManager = LinearLayoutManager(context)
                adapter = this@BlockedUsersUi.adapter
            }

        }.lparams(matchParent, matchParent) {
            // ScrollingViewBehavior places the list below the app bar and lets its scrolling
            // collapse the bar.
            behavior = AppBarLayout.ScrollingViewBehavior()
        }

        // Added after the swipe layout at full size, so when visible it covers the list.
        noContent = ankoView({ IconLabelView(it) }, theme = 0) {
            visibility = View.GONE
        }.lparams(matchParent, matchParent)

    }

    private fun updateNoContent(list: List<Profile>, lastPage: Boolean) {
        noContent.visibility =
            if (list.isEmpty() && !lastPage)
                View.VISIBLE
            else View.GONE
    }

    /**
     * Must run after createView, because it configures the toolbar and noContent views built
     * there.
     */
    fun setupScreen() {
        noContent.setIconAndLabel(R.drawable.ic_no_followers, R.string.empty_string)

        toolbar.setTitleRes(R.string.blocked_users)
        toolbar.onGoBack.bind { onBack() }
    }
}
