/*
 * A five-button popup menu: ActionPopup calls populate, which creates each button with addButton
 * from a string resource and keeps it in a field for callers to wire up.
 */
package com.quavetro.quavetro.v2.controllers

import android.widget.Button
import com.quavetro.quavetro.R
import org.jetbrains.anko._LinearLayout

class MessageOptionsMenu: ActionPopup() {
    lateinit var recipientsButton: Button
    lateinit var facebookButton: Button
    lateinit var twitterButton: Button
    lateinit var reportButton: Button
    lateinit var deleteButton: Button

    /**
     * Every button is a lateinit field, so reading one before populate runs throws
     * UninitializedPropertyAccessException.
     */
    override fun _LinearLayout.populate() {
        // The fields are assigned in the same order as the addButton calls.
        recipientsButton = addButton(R.string.view_recipients)
        facebookButton = addButton(R.string.share_on_fb)
        twitterButton = addButton(R.string.share_on_twt)
        reportButton = addButton(R.string.report_message)
        deleteButton = addButton(R.string.delete_message)
    }
}
