/*
 * A rounded white horizontal button showing a text label and an optional amount with icon, which
 * swaps to a small progress spinner when tapped. A tap fires onClicked only while the spinner is
 * hidden, so it fires once until showText restores the label views. An imgRes of -1 means no icon,
 * which keeps the amount view gone.
 */
package com.quavetro.quavetro.v2.views

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.core.action.ActionProvider
import com.quavetro.quavetro.v2.extensions.IconSpec
import com.quavetro.quavetro.v2.extensions.hide
import com.quavetro.quavetro.v2.extensions.setIcon
import com.quavetro.quavetro.v2.extensions.show
import com.quavetro.quavetro.v2.styles.SemiBoldNormalP1Text
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.textView

class ActionButton(context: Context,
                   textRes: Int,
                   private val imgRes: Int): _LinearLayout(context) {

    val onClicked by ActionProvider<Unit> {}

    var text: TextView
    var amount: TextView
    
    private var progressBar: ProgressBar

    var value: Int = 0
        set(value) {
            field = value
            amount.text = value.toString()
        }

    var name: Int = 0
        set(name) {
            field = name
            // Writes the string resource into the amount view, not the label; showText then hides
            // the label whenever name is non-zero.
            amount.setText(name)
        }
    
    init {
        id = View.generateViewId()
    
        text = textView {
            gravity = Gravity.CENTER
            includeFontPadding = false
            SemiBoldNormalP1Text(this)
            setText(textRes)
        }
    
        amount = textView {
            SemiBoldNormalP1Text(this)
            includeFontPadding = false
            compoundDrawablePadding = dip(4)
            gravity = Gravity.CENTER
            visibility = if(imgRes != -1) View.VISIBLE else View.GONE
        }.lparams {
            marginStart = dip(16)
        }
    
        if(imgRes != -1) amount.setIcon(IconSpec(imgRes, 18, 18))
        progressBar = progressBar { visibility = View.GONE}.lparams(dip(18), dip(18))
    
        setPadding(dip(16), 0, dip(16), 0)
        elevation = 24f
        
        setBackgroundResource(R.drawable.bg_button_rounded_white_no_border)
        
        gravity = Gravity.CENTER
        setOnClickListener {
            // Ignores repeated taps while work is pending; callers must call showText before the
            // button accepts taps again.
            if(progressBar.visibility != View.VISIBLE) {
                showProgress()
                onClicked.fire()
            }
        }
    }
    
    fun showText() {
        hide(progressBar)
        // Example: name 0 shows the label; any set name resource hides it and leaves only the
        // amount.
        text.visibility = if (name != 0) View.GONE else View.VISIBLE
        amount.visibility = if(imgRes != -1) View.VISIBLE else View.GONE
    }
    
    private fun showProgress() {
        hide(text, amount)
        show(progressBar)
    }
    
}
