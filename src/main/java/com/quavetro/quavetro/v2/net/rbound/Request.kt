package com.quavetro.quavetro.v2.net.rbound

import android.util.Log

import androidx.lifecycle.MutableLiveData

import kotlinx.coroutines.CoroutineScope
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
