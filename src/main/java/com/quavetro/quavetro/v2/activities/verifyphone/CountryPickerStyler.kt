package com.quavetro.quavetro.v2.activities.verifyphone

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.quavetro.quavetro.R
import com.hbb20.CountryCodePicker
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip

fun stylePicker(picker: CountryCodePicker) {
    picker.applyPickerStyle()
}

private fun CountryCodePicker.applyPickerStyle() {
    // Center the picker.
    gravity = Gravity.CENTER
    showFlag(true)
    showNameCode(false)
    showArrow(false)
    showFullName(false)

    // Hide the selected country's name.
    textView_selectedCountry.visibility = View.GONE

    // Center the picker when the code holder is present.
    findViewById<View>(R.id.countryCodeHolder)?.apply {
       gravity= Gravity.CENTER
    }

    // Remove end margin on the flag holder.
    findViewById<View>(R.id.linear_flag_holder)?.apply {
        gravity= Gravity.CENTER
        // If the params are not MarginLayoutParams, the original params are put back unchanged.
        // Reassigning them requests a new layout.
        layoutParams = (layoutParams as? ViewGroup.MarginLayoutParams)?.apply { marginEnd = 0 }
            ?: layoutParams
    }

    // Style the click consumer holder.
    findViewById<RelativeLayout>(R.id.rlClickConsumer)?.apply {
        backgroundResource = R.drawable.bg_button_semi_round_right
        gravity = Gravity.CENTER
        setPadding(0,0,0,0)
        layoutParams = layoutParams.apply {
            width = dip(62)
            // 48dp matches the height of the input row and the phone field beside it.
            height = dip(48)
        }
        (0..childCount -1).forEach { pos ->
            (getChildAt(pos).layoutParams as? RelativeLayout.LayoutParams)?.apply {
                // Children whose params are not RelativeLayout params are skipped. The params are
                // set again so the new rule takes effect.
                addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)}?.let {getChildAt(pos).layoutParams = it}
        }

    }

    setShowPhoneCode(false)
}
