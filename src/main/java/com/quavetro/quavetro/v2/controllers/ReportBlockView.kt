/*
 * Fills the popup's layout with report and block buttons kept in public fields; populate must run
 * before these fields are read.
 */
package com.quavetro.quavetro.v2.controllers

import android.widget.Button

import com.quavetro.quavetro.R
import org.jetbrains.anko._LinearLayout

class ReportBlockView: ActionPopup() {
    lateinit var report: Button
    lateinit var block: Button

    override fun _LinearLayout.populate() {
        report = addButton(R.string.report_profile)
        block = addButton(R.string.block_user)
    }
}
