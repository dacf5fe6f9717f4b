/*
 * Application subclass that sets up app-wide services once per process, in order: it starts Koin
 * with the moshi, storage, network and view-model modules, configures the Twitter SDK from string
 * resources, resolves the NotificationRepository once so it exists before any screen needs it, and
 * starts AppsFlyer tracking.
 */
package com.quavetro.quavetro.v2

import android.app.Application
import androidx.annotation.Keep
import com.appsflyer.AppsFlyerLib
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.storage.repository.NotificationRepository
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig
import org.koin.android.ext.android.get
import org.koin.android.ext.android.startKoin

@Keep
class App : Application() {

    override fun onCreate() {
        super.onCreate()

        // start di
        startKoin(this, listOf(
                moshiModule,
                storageModule,
                networkModule,
                viewModelModule
        ), logger = KoinLogger())

        // init twitter sdk
        val authConfig = TwitterAuthConfig(getString(R.string.twitter_key), getString(R.string.twitter_secret))
        val config = TwitterConfig.Builder(this)
            .twitterAuthConfig(authConfig)
            .build()
        Twitter.initialize(config)

        // preload notification repo
        get<NotificationRepository>()

        AppsFlyerLib.getInstance().startTracking(this, "YOUR_APPSFLYER_DEV_KEY")
    }

}
