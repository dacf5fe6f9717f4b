/*
 * Shows an ad page in a web view and, when the visit has not yet been counted, runs a five-second
 * countdown that blocks the back button and then reports the click and reveals a hidden badge.
 * PageFinishedClient starts that countdown after each page load by reading urlViewed and setting
 * backAllowed and loadJob, which is why those fields are internal. layout must be assigned before
 * bindLayout, because both web clients read its views. Missing extras, or leaving the screen, end
 * the activity.
 */
package com.quavetro.quavetro.v2.activities.adswebview

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.quavetro.quavetro.v2.activities.getExtra
import com.quavetro.quavetro.v2.net.rbound.Resource
import com.quavetro.quavetro.v2.viewmodels.MessageViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import org.jetbrains.anko.matchParent
import org.koin.android.viewmodel.ext.android.viewModel

class AdsWebViewActivity : AppCompatActivity() {

    private lateinit var id: String
    private lateinit var adsUrl: String
    /**
     * When true, PageFinishedClient starts no countdown; counter sets it to true, so later page
     * loads are not counted again.
     */
    internal var urlViewed = true
    private var price: Long = -1
    private val messageViewModel by viewModel<MessageViewModel>()
    internal lateinit var layout: AdsWebViewLayout
    /**
     * Set to false only while a countdown runs; onBackPressed then ignores the back button.
     */
    internal var backAllowed = true

    /**
     * The countdown coroutine; onDestroy cancels it so that no click is reported after the screen
     * closes.
     */
    internal var loadJob: Job? = null
    private fun updateToolbarText(text: String) {
        layout.toolbarView.setTitle(text)
    }

    private fun bindLayout(): AdsWebViewLayout {
        // set initial toolbar text
        updateToolbarText(adsUrl)

        with(layout.webViewInstance) {
            settings.javaScriptEnabled = true
            webViewClient = PageFinishedClient(layout, this@AdsWebViewActivity)
            webChromeClient = ProgressClient(layout, this@AdsWebViewActivity)
            loadUrl(adsUrl)
        }

        return layout
    }

    /**
     * Shows 5, 4, 3, 2, 1 one second apart, then allows back again and reports the click; the
     * badge appears only when the report returns Resource.Success.
     */
    internal val counter: suspend () -> Unit = {
        (5 downTo 1).forEach {
            updateToolbarText("Countdown $it…")
            delay(1000L)
        }

        backAllowed = true
        urlViewed = true
        updateToolbarText(adsUrl)
        messageViewModel.clickMessage(id)
            .observe(this, Observer {
                if (it is Resource.Success) {
                    revealContent()
                }
            })
    }

    private fun revealContent() {
        layout.pocketView.visibility = View.VISIBLE

        // expand, then collapse again on the next frame
        with(layout.root) {
            setExpanded(true, true)
            post {
                setExpanded(false, true)
            }
        }
    }

    override fun onBackPressed() {
        if (backAllowed) super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra becomes an empty string or -1, which the check below rejects; a missing
        // viewed flag defaults to true, so no countdown runs.
        id = getExtra<String>("MESSAGE_ITEM_ID") ?: ""
        adsUrl = getExtra<String>("MESSAGE_ITEM_URL") ?: ""
        urlViewed = getExtra<Boolean>("MESSAGE_ITEM_URL_VIEWED") ?: true
        price = getExtra<Long>("MESSAGE_ITEM_URL_PRICE") ?: -1

        // A price of zero passes and only negative prices are rejected; finish() returns Unit, so
        // the early return type-checks.
        if (id.isEmpty() || adsUrl.isEmpty() || price < 0) return finish()

        val layout = AdsWebViewLayout(price)
        val view = with(layout) { createView() }
        setContentView(view, view.layoutParams ?: ViewGroup.LayoutParams(matchParent, matchParent))
        this.layout = layout
        bindLayout()
    }

    /**
     * Any pause, such as switching apps, closes the screen, and onDestroy then cancels a running
     * countdown.
     */
    override fun onPause() {
        finish()
        super.onPause()
    }

    /**
     * A countdown still running ends with the screen, so a visit left early is not reported.
     */
    override fun onDestroy() {
        loadJob?.cancel()
        super.onDestroy()
    }
}
