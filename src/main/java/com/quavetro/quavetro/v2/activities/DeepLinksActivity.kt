package com.quavetro.quavetro.v2.activities

import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.TaskStackBuilder
import androidx.lifecycle.Observer
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.data.model.Message
import com.quavetro.quavetro.v2.net.rbound.Resource
import com.quavetro.quavetro.v2.viewmodels.MessageViewModel
import com.squareup.moshi.Moshi
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.toast
import org.koin.android.ext.android.get
import org.koin.android.viewmodel.ext.android.getViewModel

/**
 * Routes an incoming link and finishes itself on every path, including both error callbacks.
 */
class DeepLinksActivity : AppCompatActivity(), AppsFlyerConversionListener {
    override fun onInstallConversionFailure(errorMessage: String) {
        this.finish()
    }

    override fun onInstallConversionDataLoaded(conversionData: MutableMap<String, String>) {
        handleLink(conversionData)
    }

    override fun onAttributionFailure(errorMessage: String) {
        this.finish()
    }

    override fun onAppOpenAttribution(conversionData: MutableMap<String, String>) {
        handleLink(conversionData)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A non-empty EXTRA_FB_LINK is handled at once. Otherwise the activity waits for AppsFlyer
        // conversion data through this listener.
        val link: String? = intent.getStringExtra("EXTRA_FB_LINK")

        if (link.isNullOrEmpty()) {
            AppsFlyerLib.getInstance().sendDeepLinkData(this)
            AppsFlyerLib.getInstance().registerConversionListener(this, this)
        } else {
            val data = HashMap<String, String>()
            data["link"] = link
            handleLink(data)
        }

    }

    // Always returns false, whatever the outcome.
    private fun finishWith(success: Boolean) : Boolean {
        this.finish()
        return false
    }

    /**
     * Every path finishes through finishWith (a message link once its answer has come), and the
     * result is always false.
     */
    private fun handleLink(data: Map<String, String>): Boolean {

        data.keys.forEach {
            Log.d("##DATA@@", "$it = ${data[it]}")
        }

        var action: String? = data["type"]
        var id: String? = data["dd_id"]
        var source = data["media_source"]
        // A direct link takes precedence over the attribution fields.
        val link = data["link"]
        if (link != null) {
            val uri = Uri.parse(link)
            action = uri.authority
            id = uri.lastPathSegment
            source = "internal"
        }

        // Without both a type and an id there is nothing to open.
        if (action == null || id == null) {
            return finishWith(false)
        }

        // Attribution data is acted on only when its media_source is "internal".
        if ("internal" != source) {
            return finishWith(false)
        }

        return when (action) {
            "generic" -> finishWith(true)
            else -> {
                // Any action other than "generic" is taken as a message id. On success the message
                // is passed as JSON under MESSAGE_ITEM to ShowMessageActivity, stacked over
                // MainActivity. The activity finishes once the answer has come: a destroyed one
                // would no longer receive it.
                getViewModel<MessageViewModel>().fetchMessage(id).observe(this, Observer { resource ->
                    when (resource) {
                        is Resource.Success -> {
                            val json = get<Moshi>().adapter(Message::class.java).toJson(resource.data)
                            TaskStackBuilder.create(this).addNextIntent(intentFor<MainActivity>()).addNextIntent(
                                intentFor<ShowMessageActivity>("MESSAGE_ITEM" to json)
                            ).startActivities()
                        }
                        else -> this.toast(R.string.failed)
                    }
                    finishWith(true)
                })

                false
            }
        }
    }
}
