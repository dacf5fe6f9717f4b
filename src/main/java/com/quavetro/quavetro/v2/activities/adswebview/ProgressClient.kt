/*
 * Shows the web view's load progress, from 0 to 100, in the toolbar as the page loads.
 */
package com.quavetro.quavetro.v2.activities.adswebview

import android.webkit.WebChromeClient
import android.webkit.WebView

class ProgressClient(private val layout: AdsWebViewLayout, private val activity: AdsWebViewActivity): WebChromeClient() {
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        layout.toolbarView.setProgress(newProgress)
    }
}
