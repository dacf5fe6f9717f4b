/*
 * Builds the wallet screen inside a ScrollContinueView: a billing plans panel, a two-column
 * statistics card and a paged list of wallet events. bind must run before createView, because
 * buildUi reads the weakly held activity and the two lateinit view models. If the activity is
 * already gone, buildUi adds no billing panel, registers no observers and requests no data. Stats
 * results fill five TextViews made during buildUi, and event pages go to WalletAdapter. The scroll
 * listener in ScrollListenerHolder calls loadMore for later pages, and release removes both
 * observers.
 */
package com.quavetro.quavetro.v2.controllers

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.ScrollListenerHolder
import com.quavetro.quavetro.v2.adapters.wallet.WalletAdapter
import com.quavetro.quavetro.v2.billingPlans
import com.quavetro.quavetro.v2.data.model.wallet.WalletEventItem
import com.quavetro.quavetro.v2.data.model.wallet.WalletStats
import com.quavetro.quavetro.v2.labeledValue
import com.quavetro.quavetro.v2.net.rbound.Resource
import com.quavetro.quavetro.v2.styles.BoldSemiBigText2
import com.quavetro.quavetro.v2.styles.BoldSmallCenteredCapsText
import com.quavetro.quavetro.v2.styles.SemiBoldSmallCapsText
import com.quavetro.quavetro.v2.viewmodels.BillingViewModel
import com.quavetro.quavetro.v2.viewmodels.WalletViewModel
import com.quavetro.quavetro.v2.views.layouts.ContinueLayout
import com.quavetro.quavetro.v2.views.layouts.ScrollContinueView
import java.lang.ref.WeakReference
import org.jetbrains.anko.alignParentEnd
import org.jetbrains.anko.alignParentStart
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.below
import org.jetbrains.anko.centerHorizontally
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent
import org.koin.android.viewmodel.ext.android.getViewModel

class WalletController : ViewFactory<ScrollContinueView> {
    /**
     * Held weakly and empty until bind, so the owner-dependent parts of buildUi are skipped when
     * there is no live activity.
     */
    private var ownerRef = WeakReference<AppCompatActivity?>(null)
    private lateinit var walletViewModel: WalletViewModel
    private lateinit var billingViewModel: BillingViewModel

    private var eventAdapter = WalletAdapter()
    private val listStateHelper = ScrollListenerHolder()

    /**
     * Needs bind to have run first, since reading the lateinit walletViewModel before then throws.
     * ownerRef is left as it is.
     */
    override fun release() {
        walletViewModel.statsResult.removeObserver(statsObserver)
        walletViewModel.eventsResult.removeObserver(eventsObserver)
    }

    /**
     * These are assigned only in buildUi, and the observers are registered after those
     * assignments, so bindStats never runs before the views exist.
     */
    private lateinit var earningLastCheck: TextView
    private lateinit var earning24h: TextView
    private lateinit var earningAllTime: TextView
    private lateinit var earningHighestMessage: TextView
    private lateinit var earningHighestComment: TextView

    /**
     * Only Success results are bound. Null and any other Resource state are ignored, so the "..."
     * placeholders or the previous values stay on screen.
     */
    private val statsObserver = object : Observer<Resource<WalletStats>> {
        override fun onChanged(resource: Resource<WalletStats>?) {
            if (resource is Resource.Success) {
                bindStats(resource.data)
            }
        }
    }

    /**
     * Like statsObserver, it handles Success only, and passes hasMore on so paging can stop after
     * the last page.
     */
    private val eventsObserver = object : Observer<Resource<List<WalletEventItem>>> {
        override fun onChanged(resource: Resource<List<WalletEventItem>>?) {
            if (resource is Resource.Success) {
                appendEvents(resource.data, resource.hasMore)
            }
        }
    }

    private fun bindStats(stats: WalletStats) {
        earningLastCheck.text = formatEarning(stats.earningsSinceLastCheck)
        earning24h.text = formatEarning(stats.earningsInTheLast24h)
        earningAllTime.text = formatEarning(stats.allTimeEarnings)
        earningHighestMessage.text = formatEarning(stats.highestProfitMessage)
        earningHighestComment.text = formatEarning(stats.highestProfitComment)
    }

    /**
     * The plus sign is added whatever the value: 250 gives "+250" and 0 gives "+0".
     */
    fun formatEarning(amount: Long) = "+$amount"
    /**
     * The list and hasMore go to the adapter. The listener is then marked as not loading and stays
     * enabled only while hasMore is true, so no further pages are requested after the last one.
     */
    private fun appendEvents(events: List<WalletEventItem>, hasMore: Boolean) {
        eventAdapter.submitList(events, hasMore)
        listStateHelper
            .updateListenerState(loading = false, enabled = hasMore)
    }

    /**
     * Called by the scroll listener attached in buildUi. Passing true asks for the next page,
     * while buildUi asks for the first page with false.
     */
    private fun loadMore() {
        walletViewModel.getEvents(true)
    }

    /**
     * Builds the whole view tree, then, if the activity is still alive, starts observing the view
     * model and requests the first data.
     */
    fun buildUi(root: ViewGroup): ScrollContinueView {
        return root.ankoView(::ScrollContinueView, theme = 0) {
            val scrollView = this

            verticalLayout {
                orientation = LinearLayout.VERTICAL

                // The billing panel needs the activity and billingViewModel, so it is added only
                // while the weak reference still holds. It gets a fixed height of 151dp.
                ownerRef.get()?.let { activity ->
                    billingPlans(activity, billingViewModel, R.string.need_ducks).apply {
                        padding = dip(16)
                        elevation = 8f
                        backgroundResource = R.color.white
                    }.lparams(matchParent, activity.dip(151)) {
                        bottomMargin = activity.dip(16)
                    }
                }

                // Laid out as a grid with two columns. Rows that span both columns use
                // columnSpec(0, 2) to cover columns 0 and 1.
                ankoView(::ContinueLayout, theme = 0) {
                    columnCount = 2

                    textView {
                        setText(R.string.statistics)
                    }.apply {
                        BoldSemiBigText2(this)
                    }.lparams {
                        columnSpec = GridLayout.spec(0, 2, GridLayout.CENTER)
                    }

                    // labeledValue returns the TextView that bindStats later fills. It shows "..."
                    // until a Success result arrives.
                    earningLastCheck = labeledValue(R.string.earning_last_check, "...")
                    // A 1dp divider spanning both columns separates each pair of statistic rows.
                    view {
                        backgroundResource = R.color.whiteEE
                    }.lparams {
                        columnSpec = GridLayout.spec(0, 2, GridLayout.CENTER)
                        height = dip(1)
                    }
                    earning24h = labeledValue(R.string.earning_24h, "...")
                    view {
                        backgroundResource = R.color.whiteEE
                    }.lparams {
                        columnSpec = GridLayout.spec(0, 2, GridLayout.CENTER)
                        height = dip(1)
                    }
                    earningAllTime = labeledValue(R.string.earning_all_time, "...")
                    view {
                        backgroundResource = R.color.whiteEE
                    }.lparams {
                        columnSpec = GridLayout.spec(0, 2, GridLayout.CENTER)
                        height = dip(1)
                    }
                    earningHighestMessage = labeledValue(R.string.highest_profit_message, "...")
                    view {
                        backgroundResource = R.color.whiteEE
                    }.lparams {
                        columnSpec = GridLayout.spec(0, 2, GridLayout.CENTER)
                        height = dip(1)
                    }
                    earningHighestComment = labeledValue(R.string.highest_profit_comment, "...")
                }.apply {
                    elevation = 8f
                    backgroundResource = R.color.white
                    padding = dip(16)
                }.lparams(matchParent,
                    dip(264)) {
                    bottomMargin =
                        dip(
                            16
                        )
                }

                relativeLayout {
                    // Given a generated id so that the column headings below can anchor to it with
                    // below(header). RelativeLayout rules need an id to refer to.
                    val header = textView {
                        id = View.generateViewId()
                        setText(R.string.activities)
                    }.lparams(wrapContent, wrapContent) {
                        centerHorizontally()
                    }.apply {
                        BoldSemiBigText2(this)
                    }

                    textView {
                        BoldSmallCenteredCapsText(this)
                        gravity = Gravity.START
                        setText(R.string.event)
                    }.lparams(wrapContent, wrapContent) {
                        alignParentStart()
                        below(header)
                    }.apply {
                        SemiBoldSmallCapsText(this)
                    }

                    // Needs an id because the event list is placed below it. The "event" heading
                    // has no id, since nothing refers to it.
                    val earnedSpend = textView {
                        BoldSmallCenteredCapsText(this)
                        gravity = Gravity.END
                        id = View.generateViewId()
                        setText(R.string.earned_spend)
                    }.lparams(wrapContent, wrapContent) {
                        alignParentEnd()
                        below(header)
                    }.apply {
                        SemiBoldSmallCapsText(this)
                    }

                    // The list gets the full display height in pixels and is set as the outer
                    // view's continueOnView.
                    val eventList = recyclerView {
                        layoutManager = LinearLayoutManager(context)
                        adapter = eventAdapter

                        // Hands loadMore to the holder as the callback for fetching the next page.
                        listStateHelper.attachScrollListener(this, this@WalletController::loadMore)
                    }.lparams(matchParent, resources.displayMetrics.heightPixels) {
                        below(earnedSpend)
                        bottomMargin = dip(16)
                    }
                    scrollView.continueOnView = eventList
                }.apply {
                    elevation = 8f
                    backgroundResource = R.color.white
                    padding = dip(16)
                }.lparams(matchParent, wrapContent) {
                    bottomMargin = dip(16)
                }
            }

            // Observers use the activity as lifecycle owner. They are registered before the
            // requests, so the first results reach bindStats and appendEvents.
            ownerRef.get()?.let { activity ->
                walletViewModel.statsResult.observe(activity, statsObserver)
                walletViewModel.eventsResult.observe(activity, eventsObserver)
                walletViewModel.getStats()
                // The first page is loaded with loadMore = false. Later pages come from loadMore.
                walletViewModel.getEvents(loadMore = false)
            }
        }
    }

    /**
     * Delegates to buildUi, so bind must already have been called.
     */
    override fun createView(root: ViewGroup): ScrollContinueView = buildUi(root)

    /**
     * Keeps the activity weakly and gets both view models from it through Koin. This has to happen
     * before createView or release.
     */
    fun bind(
        owner: AppCompatActivity
    ) {
        ownerRef = WeakReference(owner)
        walletViewModel =
                owner.getViewModel()
        billingViewModel =
                owner.getViewModel()
    }
}
