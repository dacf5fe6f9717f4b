/*
 * Loads wallet events and wallet stats through WalletApi with the stored token and publishes each
 * outcome as a Resource in one of two LiveData fields. getEvents pages through events, appending
 * each page to the list already held, while getStats fetches a single stats item. Both run their
 * call inside request and post either Success or Error, where Error carries the HTTP code, or 0
 * when there is no response.
 */
package com.quavetro.quavetro.v2.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quavetro.quavetro.v2.data.model.wallet.WalletEventItem
import com.quavetro.quavetro.v2.data.model.wallet.WalletStats
import com.quavetro.quavetro.v2.data.model.wallet.toItem
import com.quavetro.quavetro.v2.net.api.WalletApi
import com.quavetro.quavetro.v2.net.rbound.Resource
import com.quavetro.quavetro.v2.net.rbound.request
import com.quavetro.quavetro.v2.storage.adapters.TokenAdapter

class WalletViewModel(private val api: WalletApi,
                      private val token: TokenAdapter): ViewModel() {
    val eventsResult = MutableLiveData<Resource<List<WalletEventItem>>>()
    val statsResult = MutableLiveData<Resource<WalletStats>>()

    private suspend fun fetchStats() = api.getStats(token.get()).execute()

    private suspend fun fetchEvents(loadMore: Boolean) =
        api.getEvents(token.get(), loadMore).execute()


    @Suppress("DeferredResultUnused")
    fun getEvents(loadMore: Boolean) {
        // Loading is posted only for a first page, so a load-more leaves the current list as the
        // value that the append below reads.
        if(!loadMore) eventsResult.postValue(Resource.Loading(true))
        request(eventsResult) {
            val result = fetchEvents(loadMore)
            if(result?.isSuccessful == true) {
                val body = result.body()
                // mapNotNull drops any entries whose toItem gives null; a null body or collection
                // goes to the error path even on a 2xx response, which then yields for example
                // Error(200).
                val list = body?.collection?.mapNotNull { it.toItem() }
                if(list != null) {
                    // Appends the new page to the list already loaded, if any
                    val previous = (eventsResult.value as? Resource.Success<List<WalletEventItem>>)?.data
                    // Example: 20 items already held plus a 10-item page gives Success with 30
                    // items, flagged with the body's hasMore.
                    val success: Resource<List<WalletEventItem>> =
                        Resource.Success(previous?.plus(list) ?: list,
                                         result.body()?.hasMore == true)
                    eventsResult.postValue(success)
                    return@request success
                }
            }
            val error: Resource<List<WalletEventItem>> = Resource.Error(result?.code() ?: 0)
            eventsResult.postValue(error)
            error
        }
    }

    @Suppress("DeferredResultUnused")
    fun getStats() = request(statsResult) {
        val result = fetchStats()
        if(result?.isSuccessful == true) {
            val body = result.body()
            val stats = body?.item
            if(stats != null) {
                val success: Resource<WalletStats> = Resource.Success(stats, false)
                statsResult.postValue(success)
                return@request success
            }
        }
        val error: Resource<WalletStats> = Resource.Error(result?.code() ?: 0)
        statsResult.postValue(error)
        error
    }
}
