package com.quavetro.quavetro.v2.activities.adswebview

import android.webkit.WebView
import android.webkit.WebViewClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch

class PageFinishedClient(
    private val layout: AdsWebViewLayout,
    private val activity: AdsWebViewActivity
) : WebViewClient() {
    /**
     * Every finished load restarts the countdown, so it completes only after the last page
     * settles.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

        // no countdown if the url was already viewed
        if (activity.urlViewed) return

        // Read before loadJob is replaced, so the new job cancels the old countdown and not
        // itself.
        val leftOverTimerJob = activity.loadJob
        with(activity) {
            backAllowed = false
            loadJob = GlobalScope.launch(Dispatchers.Main) {
                // stop a countdown still running from an earlier page load
                leftOverTimerJob?.cancelAndJoin()
                counter()
            }
        }
    }
}
