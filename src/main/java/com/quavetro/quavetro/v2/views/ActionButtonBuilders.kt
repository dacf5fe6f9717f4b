/*
 * Builds an ActionButton through ankoView with default theme 0, adds it to the receiving
 * ViewManager and applies the init block to it.
 */
package com.quavetro.quavetro.v2.views

import android.view.ViewManager
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.createActionButton(@StringRes textRes: Int,
                                          @DrawableRes imgRes: Int,
                                          init: ActionButton.() -> Unit): ActionButton {
    return ankoView({ ActionButton(it, textRes, imgRes) }, 0, init)
}
