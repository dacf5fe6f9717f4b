/*
 * Holds one colored rectangle's motion and fade state and derives the offset, rotation, scale and
 * alpha used to draw it. updateTilt replaces the offsets with random jitter whose range grows with
 * velocity, while advance adds falling motion to them, so draw calls one or the other each frame.
 */
package com.quavetro.quavetro.v2.views.particles

import android.annotation.SuppressLint
import android.graphics.RectF

@SuppressLint("ParcelCreator")
class Particle constructor(
    left: Float,
    top: Float,
    right: Float,
    bottom: Float,
    val color: Int
) : RectF(left, top, right, bottom) {
    var alpha = 0f
    var offsetX = 0f
        private set
    var offsetY = 0f
        private set
    var rotation = 0f
    var velocityX = 0f
    var velocityY = 0f
    var spin = 0f
    var scale = 1f
        private set
    var drift = 0f
    var fadeRate = 0f

    private var randomScale = 1f
    private var tiltX = 0f
    private var tiltY = 0f
    private var initialOffset = 0f

    fun advance(animatedValue: Float) {
        rotation += spin * animatedValue
        // Velocity terms shrink by (1 - animatedValue) while gravity grows with it, so particles
        // drift first and fall later; at 0.5 offsetY gains 2.4525 plus half of velocityY per
        // frame.
        val gravityTimesVel = ParticleBaseAnimator.gravity * 0.5f * animatedValue
        offsetX += velocityX * (1 - animatedValue)
        offsetY += gravityTimesVel + velocityY * (1 - animatedValue)
        alpha += fadeRate * (1 - animatedValue)
        if (alpha <= 0) {
            alpha = 0f
        }
    }

    fun updateTilt(animatedValue: Float) {
        tiltX += tiltStep * (velocityX * animatedValue)
        if (tiltX > maxTilt) {
            tiltX = maxTilt
        } else if (tiltX < -maxTilt) {
            tiltX = -maxTilt
        }

        tiltY += tiltStep * (animatedValue * velocityY)
        if (tiltY > maxTilt) {
            tiltY = maxTilt
        } else if (tiltY < -maxTilt) {
            tiltY = -maxTilt
        }

        // Jitter is uniform in [-0.5, 0.5) times randomScale (below 0.1) times the clamped tilt,
        // so each offset stays under 0.09 units.
        val randomOffset = -0.5
        offsetX = ((randomOffset + Math.random()) * randomScale * tiltX).toFloat()
        offsetY = ((Math.random() + randomOffset) * randomScale * tiltY).toFloat()
        scale = (1f + 2f * Math.abs(offsetX) / width()) * (1f + 2f * Math.abs(offsetY) / height())
    }

    init {
        randomScale = (0.1f * Math.random()).toFloat()
    }

    companion object {
        private var tiltStep = 0.03f
        private var maxTilt = 1.8f
    }
}
