package com.quavetro.quavetro.v2.net.rbound

import android.util.Log

import androidx.lifecycle.MutableLiveData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

// Runs the block in GlobalScope; any exception is logged and posted as an error.
fun <T, Data> MutableLiveData<Resource<Data>>.request(block: suspend CoroutineScope.() -> T) =
    GlobalScope.launch {
        try {
            // coroutineScope rethrows failures from children started in the block, so the catch
            // sees them. The block's result is discarded, so success must be posted inside it.
            coroutineScope(block)
        } catch (e: Exception) {
            Log.e("Network", "Error = ", e)
            postValue(Resource.Error(exception = e))
        }
    }

// The same as above with the live data as an argument; the block's result comes back in the Deferred
// (null after a failure, which is posted as an error).
fun <T, Data> request(liveData: MutableLiveData<Resource<Data>>, block: suspend CoroutineScope.() -> T) =
    GlobalScope.async {
        try {
            coroutineScope(block)
        } catch (e: Exception) {
            Log.e("Network", "Error = ", e)
            liveData.postValue(Resource.Error(exception = e))
            null
        }
    }

// Runs a repository call on the main thread, where the call's own class sets its result on liveData;
// an exception becomes an error.
fun <T> launchRequest(liveData: MutableLiveData<Resource<T>>, block: suspend CoroutineScope.() -> Unit) =
    GlobalScope.launch(Dispatchers.Main) {
        try {
            block()
        } catch (e: Exception) {
            Log.e("Network", "Error = ", e)
            liveData.postValue(Resource.Error(exception = e))
        }
    }
