package com.quavetro.quavetro.v2.extensions

import android.view.View
import android.widget.Checkable

/**
 * Marks a view as the active one: a checkable view (a toggle button) is checked, others selected.
 */
infix fun View.highlight(on: Boolean) {
    if (this is Checkable) isChecked = on else isSelected = on
}
