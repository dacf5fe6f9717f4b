package com.quavetro.quavetro.v2.adapters.contact

import android.view.View
import com.quavetro.quavetro.v2.data.SectionModel
import com.quavetro.quavetro.v2.data.model.Profile
import org.jetbrains.anko.textResource

class HeaderViewHolder(
    private val layout: HeaderLayout,
    root: View
): BaseContactViewHolder(root) {

    override fun bind(item: SectionModel<Profile>) {
        item.run {
            // Only header models fit here. Any other model makes require throw
            // IllegalArgumentException.
            require(this is SectionModel.HeaderModel)

            // A null or empty label falls back to labelRes, used as a string resource id.
            if (label.isNullOrEmpty()) {
                layout.title.textResource = labelRes
            }
            else {
                layout.title.text = label
            }
        }
    }
}
