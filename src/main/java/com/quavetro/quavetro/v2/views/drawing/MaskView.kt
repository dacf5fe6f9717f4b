/*
 * Stacks two full-size image layers: a center-cropped base image loaded by Glide, with a mask
 * bitmap above it placed by an image matrix. The mask layer is built as owned, so once it has
 * drawn, the view hands the canvas to onDrawViewListener; touches go to the same listener.
 * loadImage captures the current listener and drawOnLoad when called, so set the listener first.
 */
package com.quavetro.quavetro.v2.views.drawing

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.quavetro.quavetro.v2.extensions.setVisible

class MaskView(ctx: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(ctx, attrs, defStyle) {
  var imageLayer: ImageView? = null
    private set
  var maskLayer: ImageView? = null
    private set

  internal var onDrawViewListener: DrawViewListener = DrawViewListener.DEFAULT
  private var drawOnLoad = true
  private var maskVisible = true

  init {
    setupLayers()
  }

  private fun setupLayers() {
    imageLayer = LayerImageView.create(context, ImageView.ScaleType.CENTER_CROP, this, false)
    maskLayer = LayerImageView.create(context, ImageView.ScaleType.MATRIX, this, true)
    addView(imageLayer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    addView(maskLayer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
  }

  /**
   * Scales the bitmap into width by height, keeping aspect and centering, then shifts by the
   * layer's offset inside that area; e.g. a 100x50 bitmap in 400x400 scales by 4 to 400x200 at top
   * 100, and a 400x400 layer adds no shift.
   */
  private fun fitMask(bitmap: Bitmap, width: Float, height: Float) {
    val bitmapRect = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
    val viewRect = RectF(0f, 0f, width, height)
    // maskLayer is assigned in init, so it is set once construction ends.
    val layer = maskLayer!!
    val layerLeft = (width - layer.width) * 0.5f
    val layerTop = (height - layer.height) * 0.5f
    val scaleMatrix = Matrix()
    scaleMatrix.setRectToRect(bitmapRect, viewRect, Matrix.ScaleToFit.CENTER)
    scaleMatrix.postTranslate(-layerLeft, -layerTop)
    layer.imageMatrix = scaleMatrix
  }

  fun showMask(mask: Bitmap, width: Float, height: Float) {
    setMaskImage(mask)
    fitMask(mask, width, height)
    setMaskVisibility(true)
  }

  private fun setMaskImage(bitmap: Bitmap?) {
    // A null bitmap clears the layer and hides it as well.
    if (bitmap == null) {
      maskLayer!!.setImageDrawable(null)
      setMaskVisibility(false)
    } else {
      val drawable = BitmapDrawable(resources, bitmap)
      // With filtering and anti-aliasing off, scaled mask pixels stay hard-edged instead of being
      // blended with neighbours.
      drawable.isFilterBitmap = false
      drawable.setAntiAlias(false)
      maskLayer!!.setImageDrawable(drawable)
    }
  }

  fun setMaskVisibility(visibility: Boolean) {
    maskVisible = visibility
    maskLayer?.let { setVisible(it, maskVisible) }
  }

  /**
   * Reached from an owned layer's onDraw after its image is drawn, so whatever the listener draws
   * lands over the mask.
   */
  fun drawOnCanvas(canvas: Canvas, layer: LayerImageView) {
    onDrawViewListener.onDraw(canvas, this)
  }

  fun setOnDrawViewListener(l: DrawViewListener?) {
    onDrawViewListener = l ?: DrawViewListener.DEFAULT
  }

  fun loadImage(uri: Uri) {
    // Both caches are skipped, so every call decodes the uri again; the software config keeps the
    // bitmap's pixels readable.
    val ro = RequestOptions()
        .dontAnimate()
        .disallowHardwareConfig()
        .skipMemoryCache(true)
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .priority(Priority.IMMEDIATE)
    Glide.with(context)
        .asBitmap()
        .load(uri)
        .apply(ro)
        .listener(MaskLoadListener(onDrawViewListener, drawOnLoad))
        .into(imageLayer!!)
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    // The listener's return value decides whether this view keeps the rest of the gesture.
    return onDrawViewListener.onTouch(event, this)
  }
}
