package com.quavetro.quavetro.v2.controllers

import android.widget.Button
import com.quavetro.quavetro.R
import org.jetbrains.anko.w

class MessageActionsUi: ActionPopupUi() {
    lateinit var recipients: Button
    lateinit var shareFacebook: Button
    lateinit var shareTwitter: Button
    lateinit var report: Button
    lateinit var delete: Button

    /**
     * Every button is a lateinit field, so reading one before populate runs throws
     * UninitializedPropertyAccessException.
     */
    override fun w.populate() {
        recipients = addButton(R.string.view_recipients)
        shareFacebook = addButton(R.string.share_on_fb)
        shareTwitter = addButton(R.string.share_on_twt)
        report = addButton(R.string.report_message)
        delete = addButton(R.string.delete_message)
    }
}
