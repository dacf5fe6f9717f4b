/*
 * Hosts the main tabbed ViewPager and fills it with seven pages. createView must run before
 * selectPage, which moves the lateinit pager. onAttach builds each page's controller against the
 * activity and hands the titled pages to the adapter. Page selections are reported through
 * pageChangeHandler with the index and that tab's title.
 */
package com.quavetro.quavetro.v2.controllers

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.quavetro.quavetro.v2.adapters.pager.TabPagerAdapter
import com.quavetro.quavetro.v2.data.types.PageType
import com.quavetro.quavetro.v2.net.api.FeedType
import org.jetbrains.anko.support.v4.onPageChangeListener
import org.jetbrains.anko.support.v4.viewPager

class PagerController : ViewFactory<ViewPager> {
    private lateinit var content: ViewPager
    private val pageAdapter = TabPagerAdapter()

    /**
     * Read at each selection event, so a handler set later through onPageChanged applies to the
     * page changes that follow.
     */
    var pageChangeHandler: (Int, String) -> Unit = { _, _ -> }
        private set



    override fun createView(root: ViewGroup): ViewPager {
        content = root.viewPager {
            // A generated unique id lets the pager save and restore its current page with the view
            // hierarchy.
            id = View.generateViewId()
            adapter = pageAdapter
            onPageChangeListener {
                onPageSelected { pageChangeHandler(it, pageAdapter.getTitle(it)) }
            }
        }
        return content
    }


    fun onAttach(owner: AppCompatActivity) {

        val feedController = FeedController(FeedType.EXPLORE)
        feedController.onAttach(owner)

        val followingController = FeedController(FeedType.FOLLOWING)
        followingController.onAttach(owner)

        val privateController = FeedController(FeedType.DIRECT)
        privateController.onAttach(owner)

        val playController = ComingSoonPage()
        playController.observe(owner)

        val profileController = FeedController(FeedType.PROFILE)
        profileController.onAttach(owner)

        val bookmarksController = FeedController(FeedType.BOOKMARKS)
        bookmarksController.onAttach(owner)

        val walletController = WalletController()
        walletController.bind(owner)

        // Tab order here is the pager index order; selectPage uses PageType.ordinal as the index,
        // so this list must keep the enum's order for each type to open its own page.
        val pages = listOf(
            owner.getString(PageType.EXPLORE.labelRes) to feedController,
            owner.getString(PageType.FOLLOWING.labelRes) to followingController,
            owner.getString(PageType.PRIVATE.labelRes) to privateController,
            owner.getString(PageType.PLAY.labelRes) to playController,
            owner.getString(PageType.PROFILE.labelRes) to profileController,
            owner.getString(PageType.BOOKMARKS.labelRes) to bookmarksController,
            owner.getString(PageType.WALLET.labelRes) to walletController
        )

        pageAdapter.setTabs(pages)
    }

    fun selectPage(page: PageType) {
        content.setCurrentItem(page.ordinal, true)
    }

    fun onPageChanged(handler: (Int, String) -> Unit) {
        pageChangeHandler = handler
    }


}
