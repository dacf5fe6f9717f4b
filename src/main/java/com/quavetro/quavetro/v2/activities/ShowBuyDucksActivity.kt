/*
 * Opens the duck store. A Koin-provided BillingViewModel is handed to BuyDucksController, which
 * Anko turns into the content view, and the home item closes the screen with its exit transition.
 */
package com.quavetro.quavetro.v2.activities

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity

import com.quavetro.quavetro.v2.controllers.BuyDucksController
import com.quavetro.quavetro.v2.viewmodels.BillingViewModel

import org.jetbrains.anko.setContentView
import org.koin.android.viewmodel.ext.android.viewModel

class ShowBuyDucksActivity : AppCompatActivity() {
    /**
     * Resolved lazily by Koin and scoped to this activity, so it survives configuration changes.
     */
    val payments by viewModel<BillingViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BuyDucksController(payments).setContentView(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            android.R.id.home -> {
                supportFinishAfterTransition()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
