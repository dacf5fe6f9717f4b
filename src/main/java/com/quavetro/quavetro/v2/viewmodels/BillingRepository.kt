/*
 * Connects to the billing client as soon as it is built, loads the in-app product details once
 * setup succeeds, and sends purchases to the wallet backend. onBillingSetupFinished triggers
 * querySkus, whose response fills skus and posts them to skuDetailsLiveData, which observeSkus
 * returns. Purchases reach handlePurchase from onPurchasesUpdated, or from launchPurchaseFlow when
 * the product is already owned. handlePurchase calls finishPayment and consumes the purchase only
 * when the server reports no verification error. The connecting flag and isReady stop connect from
 * starting a second connection while one is pending or already set up.
 */
package com.quavetro.quavetro.v2.viewmodels

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.quavetro.quavetro.v2.data.model.requests.PaymentRequest
import com.quavetro.quavetro.v2.extensions.Logger
import com.quavetro.quavetro.v2.net.api.WalletApi
import com.quavetro.quavetro.v2.storage.adapters.TokenAdapter
import com.quavetro.quavetro.v2.storage.repository.UserRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BillingRepository(context: Context,
                        val walletApi: WalletApi,
                        val profileRepository: UserRepository,
                        val token: TokenAdapter
) : BillingClientStateListener, PurchasesUpdatedListener
{
    private val billingClient = BillingClient.newBuilder(context)
        .setListener(this)
        .build()

    // Set just before startConnection and cleared by either the setup or the disconnect callback,
    // so connect calls made in between do nothing.
    private var connecting = false
    private val skuDetailsLiveData = MutableLiveData<List<SkuDetails>>()
    // Holds the last successful product list. It stays empty until the first query succeeds, and
    // observeSkus reads it to re-post the list for observers added later.
    var skus: List<SkuDetails> = listOf()

    // Reports the purchase to the backend and consumes it once the server accepted it
    private fun handlePurchase(purchase: Purchase) {
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                Logger.log(purchase.sku)
                val request = PaymentRequest(purchase.purchaseToken, purchase.sku)
                // This is a blocking call, so it runs on the IO dispatcher. An unsuccessful HTTP
                // response skips the consume step and leaves the purchase unconsumed.
                val l =
                    walletApi.finishPayment(token.getToken(), request)
                        .execute()
                if (l.isSuccessful) {
                    // A null code counts as verified. Any other code that is not "OK" returns
                    // here, so the purchase is not consumed.
                    if (l.body()?.item?.verificationErrorCode != null && l.body()?.item?.verificationErrorCode != "OK") {
                        return@withContext
                    }

                    billingClient.consumeAsync(
                        purchase.purchaseToken,
                        object : ConsumeResponseListener {
                            override fun onConsumeResponse(responseCode: Int, purchaseToken: String?) {
                                // A response code of 0 counts as success and reloads the profile.
                                // Any other code does nothing.
                                if (responseCode == 0) profileRepository.getProfile()
                            }
                        }
                    )
                }
            }
        }
    }

    init {
        connect()
    }

    private fun onServiceReady() {

    }

    private fun connect() {
        if (connecting) return
        if (billingClient.isReady) return

        connecting = true
        billingClient.startConnection(this)
    }

    private fun querySkus() {
        Logger.log("Billing service quering skus")
        val skuList = SkuDetailsParams.newBuilder()
        skuList.setSkusList(
            CoinProductIds.getProductIds()
        )
            .setType(BillingClient.SkuType.INAPP)

        billingClient.querySkuDetailsAsync(skuList.build(), object : SkuDetailsResponseListener {

            override fun onSkuDetailsResponse(responseCode: Int, skuDetailsList: MutableList<SkuDetails>?) {
                Logger.log("Billing service quering skus response: $responseCode")

                // A non-zero code or a null list leaves both skus and the LiveData unchanged.
                if (responseCode == 0 && skuDetailsList != null) {
                    skus = skuDetailsList
                    skuDetailsLiveData.postValue(skus)
                }
            }

        })
    }

    override fun onBillingServiceDisconnected() {
        Logger.log("Billing service disconnected")
        connecting = false
    }

    override fun onBillingSetupFinished(responseCode: Int) {
        Logger.log("Billing service finished with code: $responseCode")
        connecting = false
        if (responseCode == 0) {
            querySkus()
            onServiceReady()
        }
    }

    override fun onPurchasesUpdated(responseCode: Int, pr: MutableList<Purchase>?) {
        Logger.log("Billing service purchase finished with code: $responseCode")
        if (responseCode == BillingClient.BillingResponse.OK
            && pr != null
        ) {
            pr.forEach { p -> handlePurchase(p) }
        }
    }

    fun launchPurchaseFlow(activity: Activity, item: SkuDetails) {
        connect()
        // If the client is not ready yet, this call only starts connecting and no purchase flow is
        // shown.
        if (billingClient.isReady) {
            // A purchase that is owned but not yet consumed for the same sku goes to the backend
            // instead of opening a new flow.
            val purchases = billingClient.queryPurchases(BillingClient.SkuType.INAPP)?.purchasesList
            if (purchases != null) {
                for (purchase in purchases) {
                    if (purchase.sku == item.sku) {
                        handlePurchase(purchase)
                        return
                    }
                }
            }

            val flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(item)
                .build()
            billingClient.launchBillingFlow(activity, flowParams)
        }
    }

    fun observeSkus(): LiveData<List<SkuDetails>> {
        connect()
        // Re-posts the cached products so that an observer added after the query finished still
        // receives them.
        if (skus.isNotEmpty()) skuDetailsLiveData.postValue(skus)
        return skuDetailsLiveData
    }
}
