/*
 * Relays Glide bitmap load results to a DrawViewListener: a failure prints its trace and reports
 * it, while a loaded bitmap is passed on only if drawOnLoad was set when this was built. Both
 * return false, so Glide still delivers the bitmap to its target.
 */
package com.quavetro.quavetro.v2.views.drawing

import android.graphics.Bitmap
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class MaskLoadListener(private val listener: DrawViewListener, private val drawOnLoad: Boolean) : RequestListener<Bitmap> {
  override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
    e?.printStackTrace()
    listener.onImageLoadFailed()
    return false
  }

  override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
    if (drawOnLoad) {
      listener.onImageLoaded(resource)
    }
    return false
  }
}
