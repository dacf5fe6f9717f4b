/*
 * Builds one row of an Anko GridLayout: a black label and a bold amount shown with a coin icon,
 * each 40dp high and vertically centred. Only the amount view is returned, so callers can change
 * its text later.
 */
package com.quavetro.quavetro.v2

import android.view.Gravity
import android.widget.GridLayout
import android.widget.TextView
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.extensions.IconSpec
import com.quavetro.quavetro.v2.extensions.withIcon
import com.quavetro.quavetro.v2.styles.BoldNormalText
import com.quavetro.quavetro.v2.styles.SemiBoldNormalP1Text
import org.jetbrains.anko._GridLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView

fun _GridLayout.labeledValue(textRes: Int, amount: String) : TextView {
    textView(textRes) {
        SemiBoldNormalP1Text(this)
        gravity = Gravity.CENTER_VERTICAL
        this.textColorResource = R.color.black
    }.lparams {
        height = dip(40)
        // UNDEFINED lets the grid put the view in the next free cell. Weights of 3 and 1 give the
        // label three parts of the spare row width for each part the amount gets.
        columnSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.LEFT, 3f)
    }

    return textView {
        SemiBoldNormalP1Text(this)
        gravity = Gravity.CENTER_VERTICAL
        this.textColorResource = R.color.black
        text = amount
        compoundDrawablePadding = dip(2)
    }.apply {
        // Runs after SemiBoldNormalP1Text, so it is the last style applied to the amount.
        BoldNormalText(this)
    }.lparams {
        height = dip(40)
        columnSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.RIGHT, 1f)
    }.withIcon(IconSpec(R.drawable.ic_duck_coin_black, 19, 19))
}
