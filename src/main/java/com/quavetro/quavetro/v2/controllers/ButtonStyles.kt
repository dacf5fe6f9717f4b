package com.quavetro.quavetro.v2.controllers

import android.graphics.Typeface
import com.quavetro.quavetro.R

// Styles of the plain rounded button (unblock, try again): its background drawable, label colour
// and label typeface style, for the normal (false) or the greyed (true) state.

fun buttonBackground(greyed: Boolean): Int =
    if (greyed) R.drawable.bg_button_rounded_light_gray_inv_24dp else R.drawable.bg_button_rounded_black_inv_24dp

fun buttonTextColor(greyed: Boolean): Int =
    if (greyed) R.color.light_gray else R.color.black

fun buttonTypefaceStyle(greyed: Boolean): Int =
    if (greyed) Typeface.NORMAL else Typeface.BOLD
