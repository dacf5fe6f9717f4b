// Stand-in for Fotoapparat 2.x (io.fotoapparat:fotoapparat), written from the app's callers (CameraScreen.kt,
// ResolutionSelector.kt): the selector functions, each picking one of the offered values (or none).
package io.fotoapparat.selector

import io.fotoapparat.characteristic.LensPosition
import io.fotoapparat.parameter.Flash
import io.fotoapparat.parameter.Resolution

typealias LensPositionSelector = Iterable<LensPosition>.() -> LensPosition?
typealias FlashSelector = Iterable<Flash>.() -> Flash?
typealias ResolutionSelector = Iterable<Resolution>.() -> Resolution?

fun back(): LensPositionSelector = single(LensPosition.Back)

fun front(): LensPositionSelector = single(LensPosition.Front)

fun on(): FlashSelector = single(Flash.On)

fun off(): FlashSelector = single(Flash.Off)

/** The first selector's choice that is not null. */
fun <Input, Output> firstAvailable(vararg functions: Input.() -> Output?): Input.() -> Output? = {
    functions.asSequence().map { it(this) }.firstOrNull { it != null }
}

fun highestResolution(): ResolutionSelector = { maxByOrNull { it.area } }

/** The selector's choice among the 16:9 resolutions (either orientation). */
fun wideRatio(selector: ResolutionSelector = highestResolution()): ResolutionSelector = {
    filter { isWide(it) }.selector()
}

private fun isWide(resolution: Resolution): Boolean {
    val wide = 16f / 9f
    return resolution.aspectRatio == wide || (resolution.height.toFloat() / resolution.width) == wide
}

private fun <T> single(value: T): Iterable<T>.() -> T? = { find { it == value } }
