/*
 * Fails OkHttp calls early with NoConnectivityException when the device has no connected active
 * network; otherwise passes a rebuilt copy of the request down the chain.
 */
package com.quavetro.quavetro.v2.net.interceptor

import android.content.Context
import android.net.ConnectivityManager
import com.quavetro.quavetro.v2.net.exceptions.NoConnectivityException
import okhttp3.Interceptor
import okhttp3.Response

class ConnectivityInterceptor(context: Context) : Interceptor {
    private val connectivityManager: ConnectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    override fun intercept(chain: Interceptor.Chain): Response {

        if (!isOnline())
            throw NoConnectivityException()
        return chain.proceed(chain.request().newBuilder().build())

    }

    fun isOnline(): Boolean {
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // No active network (null) counts as offline, the same as one that is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected

    }
}
