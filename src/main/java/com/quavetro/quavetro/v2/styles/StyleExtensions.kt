package com.quavetro.quavetro.v2.styles

import android.widget.TextView

// The text styles in the DSL's forms: as TextView extensions and as a receiver block.
fun TextView.applyStyle(style: (TextView) -> Unit) = style(this)

fun TextView.boldNormalText() = BoldNormalText(this)

fun TextView.boldPaddedCapsText() = BoldPaddedCapsText(this)

fun TextView.boldSemiBigText() = BoldSemiBigText(this)

val regularNormalP2Text: TextView.() -> Unit = { RegularNormalP2Text(this) }
