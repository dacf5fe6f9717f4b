/*
 * Builds an unblock button that stays hidden until bind() shows it. The holder frame stacks a
 * spinner and a text button; a click swaps the text for the spinner and fires onAction, and the
 * next bind() restores the button state. createView must run before bind, since it assigns the
 * lateinit views.
 */
package com.quavetro.quavetro.v2.controllers

import android.transition.TransitionManager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.TextView
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.core.action.ActionProvider
import com.quavetro.quavetro.v2.data.model.Profile
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.padding
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView

class UnblockLayout {
    private lateinit var button: TextView
    private lateinit var progress: View
    lateinit var root: ViewGroup
    private lateinit var holder: ViewGroup

    fun createView(root: ViewGroup) = root.linearLayout {
        this@UnblockLayout.root = this
        id = View.generateViewId()
        // Starts hidden so nothing shows before the first bind().
        holder = frameLayout {
            visibility = View.GONE
            backgroundResource = buttonBackground(false)
            progressBar {
                this@UnblockLayout.progress = this
                visibility = View.GONE
            }.lparams(dip(28), dip(28)) {
                gravity = Gravity.CENTER
            }
            textView {
                button = this
                gravity = Gravity.CENTER
                // The spinner stays up until bind() is called again; nothing in this class hides
                // it when the action finishes.
                setOnClickListener {
                    progress.visibility = View.VISIBLE
                    button.visibility = View.GONE
                    onAction()
                }
            }.lparams(WRAP_CONTENT, dip(28)) {
                setMargins(dip(8), 0, dip(8), 0)
                gravity = Gravity.CENTER
            }
        }.lparams(WRAP_CONTENT, WRAP_CONTENT) {
            padding = dip(10)
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
        }
    }

    fun bind(profile: Profile) {
        // Animates the visibility and background changes below within the holder.
        TransitionManager.beginDelayedTransition(holder)
        holder.backgroundResource = buttonBackground(false)
        button.setText(R.string.unblock)
        button.textColorResource = buttonTextColor(false)
        button.setTypeface(null, buttonTypefaceStyle(false))
        // Resets the loading state a click leaves behind, so the same layout can be rebound.
        holder.visibility = View.VISIBLE
        button.visibility = View.VISIBLE
        progress.visibility = View.GONE
    }

    // Fired when the unblock button is clicked
    val onAction by ActionProvider<Unit> {}
}
