/*
 * Builds two floating round white buttons, a send button on any ViewManager and a menu button only
 * inside a constraint layout. Each is a centred LinearLayout with a fresh view id and elevation 16
 * wrapping an image on the same circle background.
 */
package com.quavetro.quavetro.v2.views

import android.view.Gravity
import android.view.View
import android.view.ViewManager
import android.widget.ImageView
import android.widget.LinearLayout
import com.quavetro.quavetro.R
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout

fun ViewManager.createSendButton(): LinearLayout {
    return linearLayout {
        id = View.generateViewId()
        
        gravity = Gravity.CENTER
        elevation = 16f
        backgroundResource = R.drawable.bg_circle_white
        
        id = View.generateViewId()
        
        imageView {
            scaleType = ImageView.ScaleType.FIT_CENTER
            elevation = 4f
            backgroundResource = R.drawable.bg_circle_white
            setImageResource(R.drawable.ic_send_message)
        }.lparams(dip(58), dip(57))
    }
}

fun _ConstraintLayout.createMenuButton(): LinearLayout {
    return linearLayout {
        // A generated id lets constraints in the parent layout refer to this button.
        id = View.generateViewId()
        
        gravity = Gravity.CENTER
        elevation = 16f
        backgroundResource = R.drawable.bg_circle_white
    
        imageView {
            scaleType = ImageView.ScaleType.FIT_CENTER
            elevation = 4f
            backgroundResource = R.drawable.bg_circle_white
            setImageResource(R.drawable.ic_menu_3_a_off)
        }.lparams(dip(60), dip(60))
    }
}
