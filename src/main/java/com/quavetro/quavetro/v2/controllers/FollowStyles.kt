package com.quavetro.quavetro.v2.controllers

import android.graphics.Typeface
import com.quavetro.quavetro.R

// Styles of the follow button (and the retry button drawn like it): its background drawable, its
// label's background, colour and typeface style, for a followed (true) or not followed (false) profile.

fun followBackground(followed: Boolean): Int =
    if (followed) R.drawable.bg_button_rounded_light_gray_inv_24dp else R.drawable.bg_button_rounded_black_inv_24dp

fun followLabelBackground(followed: Boolean): Int =
    if (followed) R.drawable.bg_following_label else R.drawable.bg_follow_label

fun followLabelColor(followed: Boolean): Int =
    if (followed) R.color.light_gray else R.color.black

fun followTypeface(followed: Boolean): Int =
    if (followed) Typeface.NORMAL else Typeface.BOLD
