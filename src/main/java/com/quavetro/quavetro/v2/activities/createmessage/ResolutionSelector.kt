package com.quavetro.quavetro.v2.activities.createmessage

import io.fotoapparat.parameter.Resolution

// Picks the resolution closest to 1080x1920
fun getClosestResolutionSelector(): (Iterable<Resolution>) -> Resolution? {
    return { resolutions ->
        var resolution: Resolution? = null

        for (r in resolutions) {
            if (resolution == null) {
                resolution = r
            } else {
                // The score is the sum of both absolute offsets. For example, 720x1280 scores
                // |-360| + |-640| = 1000, and 1080x1920 scores 0. Strict > keeps the earlier entry
                // on a tie.
                if (Math.abs(resolution.width - 1080) + Math.abs(resolution.height - 1920) > Math.abs(r.width - 1080) + Math.abs(r.height - 1920)) {
                    resolution = r
                }
            }
        }

        // An empty input returns null.
        resolution
    }
}
