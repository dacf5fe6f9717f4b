/*
 * An image view that serves as one layer of a MaskView: after drawing its own image, a layer
 * attached with owned set hands the same canvas to its owner. The factory sets scale type and
 * owner together, so the layer is ready before its first draw.
 */
package com.quavetro.quavetro.v2.views.drawing

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView

class LayerImageView(ctx: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : AppCompatImageView(ctx, attrs, defStyle) {
  companion object Factory {
    fun create(ctx: Context, scaleType: ImageView.ScaleType, owner: MaskView, owned: Boolean): LayerImageView {
        val view = LayerImageView(ctx)
        view.scaleType = scaleType
        view.attach(owner, owned)
        return view
    }
  }

  private var owner: MaskView? = null
  private var owned: Boolean = false

  fun attach(owner: MaskView, owned: Boolean) {
    this.owner = owner
    this.owned = owned
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    // Only layers attached with the flag set hand drawing over to the owner
    (if (owned) owner else null)
        ?.drawOnCanvas(canvas, this)
  }
}
