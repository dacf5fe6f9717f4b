/*
 * Base row holder: bind does nothing unless overridden, and callback receives position, id and
 * name when a row is clicked.
 */
package com.quavetro.quavetro.v2.adapters.contact

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.quavetro.quavetro.v2.data.SectionModel
import com.quavetro.quavetro.v2.data.model.Profile

open class BaseContactViewHolder(root: View): RecyclerView.ViewHolder(root) {
    var callback : ((Int, String, String) -> Unit) ?= null

    open fun bind(item: SectionModel<Profile>) {

    }
}
