package com.quavetro.quavetro.v2.views

import android.content.Context
import android.widget.ImageView

/**
 * An image view that measures its height with its width spec, so it stays square.
 */
class SquareImageView(context: Context): ImageView(context) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width spec is passed twice, so the height always equals the width and the height
        // spec is ignored.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
