/*
 * Builds a full-screen, dimmed popup with a stack of buttons at the bottom. Subclasses add their
 * rows through populate, and a fixed cancel button is always added below them. show builds that
 * layout through createView, wraps it in a focusable PopupWindow and passes onCancel a block that
 * dismisses the window. dismissPopup closes the same window.
 */
package com.quavetro.quavetro.v2.controllers

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.ui.ViewFactory
import com.quavetro.quavetro.v2.core.action.ActionProvider
import com.quavetro.quavetro.v2.extensions.colorRes
import com.quavetro.quavetro.v2.styles.BoldNormalP2Text
import com.quavetro.quavetro.v2.styles.SemiBoldNormalP1Text
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.button
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent

abstract class ActionPopup : ViewFactory<View> {
    val onCancel by ActionProvider<Unit> {}
    /**
     * Assigned only in show, so calling dismissPopup before the first show throws
     * UninitializedPropertyAccessException. Each later show replaces the reference.
     */
    private lateinit var window: PopupWindow

    /* To be implemented by children */
    abstract fun _LinearLayout.populate()

    fun dismissPopup() {
        window.dismiss()
    }

    fun show(root: View) {
        val layout = createView(root.context) as LinearLayout
        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)


        // Both dimensions match the parent, so the popup covers the screen and the black80
        // background works as the dimmed backdrop behind the buttons.
        window = PopupWindow(layout, matchParent, matchParent).apply {
            isFocusable = true
            setBackgroundDrawable(ColorDrawable(root.colorRes(R.color.black80)))
            showAtLocation(root, Gravity.BOTTOM, 0, 0)
        }


        // The cancel button created in createLayout calls onCancel(), which leads here to
        // dismissal.
        onCancel {
            dismissPopup()
        }
    }

    /**
     * Helper for populate: each added button is 44dp tall, has a 4dp gap above it and shows the
     * string resource stringId.
     */
    fun _LinearLayout.addButton(stringId: Int) : Button = button {
        SemiBoldNormalP1Text(this)
        backgroundResource = R.drawable.bg_button_rounded_black_inv
        elevation = 16f
    }.lparams(matchParent, dip(44)) {
        topMargin = dip(4)
    }.apply {
        setText(stringId)
    }

    fun Context.createLayout(): LinearLayout = linearLayout {
        orientation = LinearLayout.VERTICAL
        // Bottom gravity inside the full-screen window keeps every row pressed against the bottom
        // edge.
        gravity = Gravity.BOTTOM
        setPadding(dip(16), 0, dip(16), 0)

        // Runs before the cancel button is added, so subclass rows always sit above cancel.
        populate()

        button {
            backgroundResource = R.drawable.bg_button_cancel_popup
            elevation = 16f
            BoldNormalP2Text(this)

            setOnClickListener {
                onCancel()
            }
        }.lparams(matchParent, dip(48)) {
            topMargin = dip(8)
        }.apply {
            setText(R.string.cancel)
        }
    }

    override fun createView(context: Context): View {
        return context.createLayout()
    }
}
