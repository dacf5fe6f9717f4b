/*
 * A ValueAnimator that ParticleView drives: it tracks a finishing flag, and draw does nothing here
 * but return true unless overridden.
 */
package com.quavetro.quavetro.v2.views.particles

import android.animation.ValueAnimator
import android.graphics.Canvas

open class ParticleBaseAnimator : ValueAnimator() {
    var isFinishing = false
        private set

    companion object {
        val gravity: Float = 9.81f
    }

    open fun setFinishing(finishing: Boolean) {
        isFinishing = finishing
    }

    open fun draw(canvas: Canvas): Boolean {
        return true
    }
}
