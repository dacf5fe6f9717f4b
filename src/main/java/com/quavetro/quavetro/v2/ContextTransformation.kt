package com.quavetro.quavetro.v2

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

// The Glide transformation the message image applies before its centre crop: a picture wider than
// the screen of the given context is scaled down to the screen's width, keeping its proportions.
class ContextTransformation(context: Context) : BitmapTransformation() {

    private val screenWidth = context.resources.displayMetrics.widthPixels

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        if (toTransform.width <= screenWidth) return toTransform
        val height = toTransform.height * screenWidth / toTransform.width
        return Bitmap.createScaledBitmap(toTransform, screenWidth, height.coerceAtLeast(1), true)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("${ContextTransformation::class.java.name}$screenWidth".toByteArray(CHARSET))
    }
}
