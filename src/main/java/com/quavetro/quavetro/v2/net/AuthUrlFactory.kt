/*
 * Wraps an image URL for Glide with an authToken header whose value is read from the token adapter
 * when the URL is built.
 */
package com.quavetro.quavetro.v2.net

import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.quavetro.quavetro.v2.storage.adapters.TokenAdapter
import org.koin.standalone.KoinComponent
import org.koin.standalone.get

object AuthUrlFactory:KoinComponent {

    /**
     * Fetched from Koin on every access, not held.
     */
    private val token:TokenAdapter get() = get()

    fun toGlideUrl(url:String):GlideUrl {
        return GlideUrl(
            url,
            LazyHeaders.Builder()
                .addHeader ("authToken", token.getOrDefault("##NO TOKEN"))
                .build()
        )
    }
}
