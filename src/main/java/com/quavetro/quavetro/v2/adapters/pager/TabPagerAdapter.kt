/*
 * Feeds a ViewPager with pages described as title and view-factory pairs. Pages are created on
 * demand from the factory at their position. When a page is destroyed, its view is removed and its
 * factory is released. setTabs swaps the whole list and notifies the pager.
 */
package com.quavetro.quavetro.v2.adapters.pager

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.quavetro.quavetro.v2.controllers.ViewFactory

/**
 * Generic support adapter for view pager which creates tab views.
 */
class TabPagerAdapter : PagerAdapter() {

    /**
     * Each entry's first value is the page title, and its second value is the factory that builds
     * the page.
     */
    private var tabs: List<Pair<String, ViewFactory<out ViewGroup>>> = emptyList()

    override fun getCount(): Int = tabs.size

    override fun getPageTitle(position: Int): CharSequence? = getTitle(position)

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return createPage(container, position)
    }

    override fun isViewFromObject(view: View, supliedView: Any): Boolean {
        // instantiateItem returns the page view itself, so the key is compared directly with the
        // view.
        return view == supliedView
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View)
        // Releases the factory once its page leaves the container. The same factory is asked again
        // if the pager recreates the page.
        tabs[position].second.release()
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)
    }

    /**
     * Title of the page at [position]
     */
    fun getTitle(position: Int): String {
        return tabs[position].first
    }

    fun setTabs(value: List<Pair<String, ViewFactory<out ViewGroup>>>) {
        tabs = value
        notifyDataSetChanged()
    }

    /**
     * Creates the view for the page at [position]
     */
    fun createPage(container: ViewGroup, position: Int): ViewGroup {
        return tabs[position].second.createView(container)
    }
}
