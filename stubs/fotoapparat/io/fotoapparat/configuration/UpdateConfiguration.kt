// Stand-in for Fotoapparat 2.x (io.fotoapparat:fotoapparat), written from the app's callers (CameraScreen.kt):
// a change to the running camera's settings (the flash mode).
package io.fotoapparat.configuration

import io.fotoapparat.selector.FlashSelector

class UpdateConfiguration(val flashMode: FlashSelector? = null) {

    class Builder {
        private var flashMode: FlashSelector? = null

        fun flash(selector: FlashSelector): Builder = apply { flashMode = selector }

        fun build(): UpdateConfiguration = UpdateConfiguration(flashMode)
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
