package com.quavetro.quavetro.v2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.quavetro.quavetro.v2.net.rbound.Resource

fun<T> LiveData<T>.observeOnce(receiver: MutableLiveData<T>): LiveData<T> {
    // The observer detaches after the first change, so receiver sees at most one value from this
    // source.
    val observer = object : Observer<T> {
        override fun onChanged(t: T) {
            receiver.postValue(t)
            removeObserver(this)
        }
    }
    observeForever(observer)
    return receiver
}

fun<T, R> LiveData<T>.mapFiltered(keepObserving: Boolean = false, transform: (T) -> R): LiveData<R> {
    val result = MediatorLiveData<R>()
    // Resources are compared by uuid against the value captured here, which never updates. With
    // an initial value of 5, emissions with 5 are skipped and 6 passes. Other types always pass.
    var oldId = if (value is Resource<*>) (value as Resource<*>).uuid else 0L
    result.addSource(this, object : Observer<T> {
        override fun onChanged(x: T) {
            // A cleared source (null) has nothing to transform or forward.
            if (x == null) return
            val newId = if (x is Resource<*>) x?.uuid else oldId++
            if (oldId != newId) {
                val res = transform.invoke(x)
                // Null transform results are not forwarded.
                if (res != null) result.postValue(res)
                if (!keepObserving) {
                    result.removeSource(this@mapFiltered)
                }
            }
        }
    })
    return result
}

fun<T, R> LiveData<T>.mapDistinct(keepObserving: Boolean, transform: (T) -> R): LiveData<R> {
    val result = MediatorLiveData<R>()
    // Each value is compared with the last value that passed, starting from the current value,
    // using equals.
    var lastValue = value
    result.addSource(this, object : Observer<T> {
        override fun onChanged(o: T) {
            if (lastValue != o) {
                val res = transform.invoke(o)
                if (res != null) result.postValue(res)
                lastValue = o
                if (!keepObserving) {
                    result.removeSource(this@mapDistinct)
                }
            }
        }
    })
    return result
}
