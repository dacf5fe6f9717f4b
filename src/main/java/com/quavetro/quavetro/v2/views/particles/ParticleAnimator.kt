/*
 * Animates a grid of colored tiles as particles: each tile becomes a unit square with randomized
 * velocity, spin and fade, and draw renders them scaled so the grid covers the canvas.
 * ParticleView calls draw from onDraw, and draw invalidates the container so frames continue while
 * the animator is started. Until setFinishing(true) is called, running particles only jitter
 * through updateTilt; after it, advance makes them fall and fade and the animation stops
 * repeating.
 */
package com.quavetro.quavetro.v2.views.particles

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.quavetro.quavetro.v2.data.model.grid.GridStructure
import com.quavetro.quavetro.v2.data.model.grid.GridTile
import java.util.Random

internal class ParticleAnimator(
    private val container: View,
    gridInfo: GridStructure
) : ParticleBaseAnimator() {
    private val fillPaint: Paint
    private val strokePaint: Paint

    private var tiles: List<GridTile>? = null
    private var gridWidth = 0
    private var gridHeight = 0
    private var tileSize = 0
    private var particles: ArrayList<Particle>? = null
    private var ready = false

    /**
     * Returns the larger of the two axis ratios, so the grid fills the view and may be cropped;
     * e.g. a 10x20 grid in a 100x100 view gives max(10, 5) = 10.
     */
    private fun fitScale(gridW: Int, gridH: Int, viewW: Int, viewH: Int): Float {
        val scaleX = viewW * 1f / gridW
        val scaleY = viewH * 1f / gridH
        return if (scaleX < scaleY) scaleY else scaleX
    }

    init {
        fillPaint = Paint().apply {
            isAntiAlias = false
            strokeWidth = 0f
            style = Paint.Style.FILL_AND_STROKE
        }
        strokePaint = Paint().apply {
            color = Color.BLACK
            strokeWidth = 0f
            style = Paint.Style.STROKE
        }
        // Runs 0 to 1 over 2000 ms and restarts indefinitely until setFinishing(true) drops
        // repeatCount to 0.
        setFloatValues(0f, targetValue)
        interpolator = Companion.interpolator
        duration = Companion.duration
        repeatMode = RESTART
        repeatCount = INFINITE
        applyGridStructure(gridInfo)
        this.setGridStructure(gridInfo)
    }

    private fun addParticle(x: Float, y: Float, color: Int) {
        // Tile coordinates are in grid units; the canvas scale in draw converts them to pixels.
        val particle = Particle(x, y, x + 1, y + 1, color)
        randomizeParticle(particle)
        particles!!.add(particle)
    }

    private fun randomizeParticle(particle: Particle) { // randomizing particle motion
        val randomizeX = Random().nextFloat()
        val randomizeY = Random().nextFloat()
        val plusY = 0.2f

        particle.apply {
            alpha = 255f
            rotation = 0f
            // Base velocities and spin are negative pixel values, so particles head left and up at
            // a random 30-50% of the base X speed and 80-100% of the base Y speed.
            velocityX = baseVelocityX * (0.3f + 0.2f * randomizeX)
            velocityY = baseVelocityY * (0.8f + plusY * randomizeY)
            spin = baseSpin * randomizeX
            drift = initialSwing * randomizeY
            fadeRate = initialDrop * (0.1f + 0.15f * randomizeY)
        }
    }

    private fun applyGridStructure(structure: GridStructure?) {
        if (structure == null)
            return

        tiles = structure.tiles ?: ArrayList()
        tileSize = structure.tileSize
        gridWidth = structure.width
        gridHeight = structure.height
    }

    fun setGridStructure(gridInfo: GridStructure) { // initializing particles
        particles = ArrayList()

        applyGridStructure(gridInfo)
        particles!!.clear()

        gridInfo.tiles.forEach {
            addParticle(it.x.toFloat(), it.y.toFloat(), it.c)
        }
        ready = true
    }

    override fun setFinishing(finishing: Boolean) {
        super.setFinishing(finishing)
        if (finishing) {
            // Zero repeats plus a rewind make the current run the final pass, during which draw
            // calls advance so particles fall and fade.
            repeatCount = 0
            this.currentPlayTime = 0
        }
    }

    override fun draw(canvas: Canvas): Boolean {
        // Nothing is drawn and no invalidation is requested until start has been called.
        if (!isStarted) return false

        canvas.save()
        // The origin moves to the canvas center, then the scale turns grid units into pixels.
        canvas.translate(canvas.width * 0.5f, canvas.height * 0.5f)
        var scaling = 1f
        if (ready)
            scaling = fitScale(gridWidth, gridHeight, canvas.width, canvas.height)
        canvas.save()

        canvas.scale(tileSize * scaling, tileSize * scaling)
        val animatedValue = animatedValue as Float
        val particlesSize = particles!!.size
        for (i in 0 until particlesSize) {
            val particle = particles!![i]
            if (isRunning) {
                if (isFinishing) {
                    particle.advance(animatedValue)
                } else {
                    if (ready)
                        particle.updateTilt(animatedValue)
                }
            }
            if (!ready && !isFinishing) { // if is not ready and not finishing, break
                break
            }

            fillPaint.apply {
                color = particle.color
                alpha = particle.alpha.toInt()
            }
            with(canvas) {
                save()
                particle.apply {
                    translate(offsetX, offsetY)
                    rotate(rotation, centerX(), centerY())
                    scale(scale, scale, centerX(), centerY())

                    drawRect(left, top, right, bottom, fillPaint)
                    // The outline alpha is a fifth of the fill alpha, e.g. 255 becomes 51, so
                    // edges fade with the particle.
                    strokePaint.alpha = (alpha / 255f * 51f).toInt()
                    drawRect(left, top, right, bottom, strokePaint)
                }
                restore()
            }
        }
        canvas.restore()

        canvas.restore()

        // Requests the next frame so redrawing continues while started.
        container.invalidate()
        return true
    }

    override fun start() {
        super.start()
        // Triggers the first onDraw, which then keeps invalidating through draw.
        container.invalidate()
    }

    companion object {
        private val baseVelocityX = DensityUtil.dpToPxFloat(-0.32f)
        private val baseVelocityY = DensityUtil.dpToPxFloat(-0.8f)
        private val baseSpin = DensityUtil.dpToPxFloat(-15f)
        private val interpolator = DecelerateInterpolator(0.6f)
        private var duration = 2000L
        private var targetValue = 1f
        private var initialSwing = -2f
        private var initialDrop = -40f

        private const val particleDensity = 6

    }
}
