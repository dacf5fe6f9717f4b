/*
 * Shows a single notification row outside a list by reusing the list's item layout and view
 * holder. inflate must run before bind, because it creates the holder that bind delegates to.
 */
package com.quavetro.quavetro.v2.controllers

import android.view.View
import android.view.ViewGroup
import com.quavetro.quavetro.v2.data.model.NotificationFull
import org.jetbrains.anko.wrapContent

class NotificationController(private val clickEnabled: Boolean = false) {
    /**
     * Type 0 is passed on to NotificationItemLayout, which builds its normal row unless 0 matches
     * the loading-footer type.
     */
    val layout = NotificationItemLayout(0)
    lateinit var holder: NotificationViewHolder

    fun inflate(root: ViewGroup) : ViewGroup {
        val view = layout.createView(root.context)
        // Falls back to wrap-content params when the created view carries none.
        root.addView(view, view.layoutParams ?: ViewGroup.LayoutParams(wrapContent, wrapContent))
        view.id = View.generateViewId()
        holder = NotificationViewHolder(layout, view, clickEnabled)
        return view
    }

    fun bind(item: NotificationFull?) {
        holder.bind(item)
    }
}
