/*
 * Forwards purchase and product-list calls to BillingRepository, and wraps the product list with
 * observeOnce around a new MutableLiveData on each call.
 */
package com.quavetro.quavetro.v2.viewmodels

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.android.billingclient.api.SkuDetails
import com.quavetro.quavetro.v2.observeOnce

class BillingViewModel(private val repository: BillingRepository) : ViewModel() {

    fun launchPurchaseFlow(activity: Activity, item: SkuDetails) {
        repository.launchPurchaseFlow(activity, item)
    }

    fun observeSkus() : LiveData<List<SkuDetails>> {
        return repository.observeSkus().observeOnce(MutableLiveData<List<SkuDetails>>())
    }

}
