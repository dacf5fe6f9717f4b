package com.quavetro.quavetro.v2

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

// The Glide transformation the message image applies before its centre crop, made with the view's
// context (as Glide 3 transformations were): it hands the bitmap on as it is.
class ContextTransformation(context: Context) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap = toTransform

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ContextTransformation::class.java.name.toByteArray(CHARSET))
    }
}
