/*
 * Carries a request's state to observers: loading, maybe of more items; success with data and
 * hasMore; or failure with code and exception.
 */
package com.quavetro.quavetro.v2.net.rbound

import java.util.UUID

sealed class Resource<T> {
    val uuid = UUID.randomUUID().mostSignificantBits

    data class Loading<T>(val loadmore: Boolean = false) : Resource<T>()
    data class Success<T>(val data: T, val hasMore: Boolean = false) : Resource<T>()
    data class Error<T>(val code: Int = 0, val exception: Exception? = null) : Resource<T>()
}
