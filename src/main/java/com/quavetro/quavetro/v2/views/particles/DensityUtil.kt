/*
 * Converts dp lengths to pixels with the system display density, read once on first use; dpToPx
 * rounds, dpToPxFloat does not.
 */
package com.quavetro.quavetro.v2.views.particles

import android.content.res.Resources
import kotlin.math.roundToInt

internal object DensityUtil {
    private val density: Float

    fun dpToPx(dp: Float): Int {
        return (dp * density).roundToInt()
    }

    fun dpToPxFloat(dp: Float): Float {
        return dp * density
    }

    init {
        val system: Resources = Resources.getSystem()
        density = system.displayMetrics.density
    }
}
