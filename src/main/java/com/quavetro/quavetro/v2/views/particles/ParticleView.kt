/*
 * A custom view that owns particle animators and renders them on each onDraw. setGridStructure
 * creates a ParticleAnimator on the first call and loads a complete grid once, before the
 * animation starts; setFinishing starts every animator and forwards the flag. Animators remove
 * themselves from the list when they end.
 */
package com.quavetro.quavetro.v2.views.particles

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Canvas
import android.view.View
import com.quavetro.quavetro.v2.data.model.grid.GridStructure
import java.util.Arrays

class ParticleView
constructor(context: Context) : View(context) {
    private val animators: ArrayList<ParticleBaseAnimator> = ArrayList()
    private val dimensions = IntArray(2)
    private var gridLoaded = false

    init {
        this.initDimensions()
    }

    private fun initDimensions() {
        Arrays.fill(this.dimensions, DensityUtil.dpToPx(32f))
    }

    private fun addAnimator(animator: ParticleBaseAnimator) {
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Removes the ended animator so onDraw no longer draws it and setFinishing no
                // longer touches it.
                animators.remove(animation as ParticleBaseAnimator)
            }
        })
        animators.add(animator)
    }

    private fun updateParticleGrid(structure: GridStructure) {
        val animator = animators[0]
        if(animator is ParticleAnimator) {
            gridLoaded = true
            animator.setGridStructure(structure)
        }
    }

    fun setGridStructure(structure: GridStructure?) {
        if(structure == null)
            return

        if (animators.size == 0) {
            addAnimator(ParticleAnimator(this, structure))
        }

        val animator = animators[0]
        // Once the animation has started, new grids are ignored so the particles in flight are not
        // rebuilt.
        if(animator.isStarted)
            return

        // gridLoaded keeps the particle list from being rebuilt after the first complete grid.
        if (!structure.missingData() && !gridLoaded) {
            updateParticleGrid(structure)
        }
    }

    fun setFinishing(finishing: Boolean) {
        val size = animators.size
        for (i in 0 until size) {
            val animator: ParticleBaseAnimator = animators[i]
            if (!animator.isStarted) {
                animator.start()
            }
            animator.setFinishing(finishing)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        animators.forEach {
            it.draw(canvas)
        }
    }
}
