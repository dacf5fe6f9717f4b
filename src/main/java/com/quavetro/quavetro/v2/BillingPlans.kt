/*
 * Builds the billing screen body with Anko: a three-column ContinueLayout whose first row is a
 * centered greeting spanning every column, followed by one price button per SKU. The buttons
 * appear only after the BillingViewModel's SKU LiveData emits exactly three results, which are
 * matched in order to the plus_100, plus_200 and plus_300 labels. Tapping a button starts the
 * purchase flow for its SKU from the owning activity.
 */
package com.quavetro.quavetro.v2

import android.view.ViewManager
import android.widget.GridLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.extensions.Logger
import com.quavetro.quavetro.v2.extensions.flexBasisPercent
import com.quavetro.quavetro.v2.styles.BoldSemiBigText2
import com.quavetro.quavetro.v2.viewmodels.BillingViewModel
import com.quavetro.quavetro.v2.views.layouts.ContinueLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.textView

fun ViewManager.billingPlans(owner: AppCompatActivity, payments: BillingViewModel, greetingRes: Int): ContinueLayout = ankoView({ ContinueLayout(it) }, theme = 0) {
    columnCount = 3

    textView(greetingRes).apply {
        BoldSemiBigText2(this)
        layoutParams = GridLayout.LayoutParams().apply {
            // spec(0, 3, CENTER) starts at column 0 and spans all 3 columns, so the greeting fills
            // the first row and the buttons start on the next one.
            columnSpec = GridLayout.spec(0, 3, GridLayout.CENTER)
            bottomMargin = this@ankoView.dip(16)
        }
    }

    // The observer is tied to the owner's lifecycle; each emission that passes the check adds
    // three more buttons rather than replacing earlier ones.
    payments.observeSkus().observe(owner, Observer { results ->
        Logger.log("billing response is: $results")

        // Null or any count other than three leaves only the greeting; the fixed indexes 0, 1 and
        // 2 below depend on this check.
        if (results == null || results.size != 3) return@Observer

        priceButton(R.string.plus_100, results[0].price).apply {
            layoutParams = GridLayout.LayoutParams().apply {
                // Each button gets a fixed 103 by 67 dp cell.
                width = this@ankoView.dip(103)
                height = this@ankoView.dip(67)
                flexBasisPercent()
            }
        }.setOnClickListener { payments.launchPurchaseFlow(owner, results[0]) }

        priceButton(R.string.plus_200, results[1].price).apply {
            layoutParams = GridLayout.LayoutParams().apply {
                width = this@ankoView.dip(103)
                height = this@ankoView.dip(67)
                flexBasisPercent()
            }
        }.setOnClickListener { payments.launchPurchaseFlow(owner, results[1]) }

        priceButton(R.string.plus_300, results[2].price).apply {
            layoutParams = GridLayout.LayoutParams().apply {
                width = this@ankoView.dip(103)
                height = this@ankoView.dip(67)
                flexBasisPercent()
            }
        }.setOnClickListener { payments.launchPurchaseFlow(owner, results[2]) }
    })
}
