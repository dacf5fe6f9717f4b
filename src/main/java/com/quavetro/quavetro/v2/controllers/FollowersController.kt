/*
 * Builds the followers or following list screen under a collapsible app bar and feeds it data.
 * createView must run first, because it assigns the lateinit views that bindFollowType and
 * setProfiles write to. bindFollowType picks the title and the empty-state content from the follow
 * type and from whether the list is the user's own. setProfiles passes profiles to the shared
 * adapter, then shows the empty-state view only when loading has finished with no rows.
 */
package com.quavetro.quavetro.v2.controllers

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.activities.FollowersActivity
import com.quavetro.quavetro.v2.adapters.followers.FollowersAdapter
import com.quavetro.quavetro.v2.core.action.ActionProvider
import com.quavetro.quavetro.v2.data.model.Profile
import com.quavetro.quavetro.v2.data.types.FollowType
import com.quavetro.quavetro.v2.views.IconLabelView
import com.quavetro.quavetro.v2.views.layouts.AppBarContainer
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

class FollowersController : AnkoComponent<FollowersActivity> {

    val onBack by ActionProvider<Unit> {}
    val onRefresh by ActionProvider<Unit> {}


    private lateinit var noContent: IconLabelView
    private lateinit var swipeLayout: SwipeRefreshLayout
    private var searchPanel: SearchPanel = SearchPanel()
    private val toolbarLayout = ToolbarLayout()
    private lateinit var recyclerView: RecyclerView

    /**
     * Public and created eagerly, so the recycler view built in createView and later setProfiles
     * calls share one adapter.
     */
    val adapter = FollowersAdapter()

    /**
     * The title is set on toolbarLayout, the ToolbarLayout. The empty-state icon and label go to the
     * view field.
     */
    fun bindFollowType(type: FollowType, own: Boolean) {
        // When own is true, the "your" variants of the title are used; otherwise the generic
        // titles.
        val labelId = when (type) {
            FollowType.FOLLOWED -> when {
                own -> R.string.your_followers
                else -> R.string.followers
            }
            FollowType.FOLLOWING -> when {
                own -> R.string.your_following
                else -> R.string.following
            }
        }

        // This local has the same name as the field, so the line below uses this.noContent to
        // reach the view; the pair holds the drawable first and the string second.
        val noContent = when (type) {
            FollowType.FOLLOWED -> when {
                own -> R.drawable.ic_no_followers to R.string.no_followers
                else -> R.drawable.ic_no_followers to R.string.no_followers_other
            }
            FollowType.FOLLOWING -> when {
                own -> R.drawable.ic_no_following to R.string.no_following
                else -> R.drawable.ic_no_following to R.string.no_followers_other
            }
        }

        this.noContent.setIconAndLabel(noContent.first, noContent.second)
        toolbarLayout.setTitleRes(labelId)
        toolbarLayout.onGoBack { onBack.invoke() }

    }

    fun setProfiles(
        data: List<Profile>,
        loading: Boolean
    ) {
        adapter.submitList(data, loading)
        updateEmptyState(data, loading)
    }

    fun setSearchHandler(callback: (String?) -> Boolean) {
        searchPanel.setQueryCallback(callback)
    }


    override fun createView(ui: AnkoContext<FollowersActivity>): AppBarContainer {
        return ui.appBarLayout {
            with(toolbar) {
                searchPanel.createView(toolbar).lparams(matchParent, wrapContent) {
                    // The 50dp top margin keeps the search panel below the pinned 50dp toolbar row
                    // added next.
                    topMargin = dip(50)
                }
            }
            with(toolbar) {
                toolbarLayout.createView(toolbar)
                    .lparams(
                        width = matchParent,
                        height = dip(50)
                    ) {
                        // Pinned, so this bar stays in the 50dp left when the bar collapses.
                        collapseMode = CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN
                    }
            }
            swipeLayout = swipeRefreshLayout {
                // The pull gesture starts disabled, so this listener runs only after something
                // enables the layout; it turns the spinner on before forwarding to onRefresh.
                isEnabled = false
                setOnRefreshListener {
                    this.isRefreshing = true
                    onRefresh.invoke()
                }
                recyclerView = recyclerView {
                    layoutParams = ViewGroup.LayoutParams(matchParent, matchParent)
                    layoutManager = LinearLayoutManager(context)
                    // Qualified because inside this block a bare adapter would name the
                    // RecyclerView's own property.
                    adapter = this@FollowersController.adapter
                }
            }
            // Starts hidden, and updateEmptyState toggles it. Both this view and the swipe layout
            // get the scrolling behaviour, so each is laid out below the app bar.
            noContent = ankoView({ IconLabelView(it) }, theme = 0) {
                visibility = View.GONE
            }.lparams(width = matchParent, height = matchParent) {
                behavior = AppBarLayout.ScrollingViewBehavior()
            }
            swipeLayout.lparams(width = matchParent, height = matchParent) {
                behavior = AppBarLayout.ScrollingViewBehavior()
            }
        }
    }

    private fun updateEmptyState(list: List<Profile>, loading: Boolean) {
        // Example: an empty list with loading true keeps it hidden, an empty list with loading
        // false shows it, and any non-empty list hides it regardless of loading.
        noContent.visibility =
            if (list.isEmpty() && !loading) View.VISIBLE else View.GONE
    }

}
