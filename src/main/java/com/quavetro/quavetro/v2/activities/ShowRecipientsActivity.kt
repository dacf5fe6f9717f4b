/*
 * Shows a message's recipients in a rounded card that holds a collapsing app bar and a scrolling
 * list. onCreate reads the message as a JSON string extra and parses it with a Moshi adapter taken
 * from Koin. It builds the card only when both the message and its recipient list are non-null;
 * otherwise the activity finishes. A ToolbarLayout supplies the title row, which shows the
 * recipient count. Its back action and the home menu item both finish with any shared-element
 * transition.
 */
package com.quavetro.quavetro.v2.activities

import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.adapters.recipients.RecipientsAdapter
import com.quavetro.quavetro.v2.controllers.ToolbarLayout
import com.quavetro.quavetro.v2.data.model.Message
import com.quavetro.quavetro.v2.extensions.customColor
import com.quavetro.quavetro.v2.views.layouts.appBarLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.squareup.moshi.Moshi
import org.jetbrains.anko.cardview.v7.cardView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.koin.android.ext.android.getKoin

class ShowRecipientsActivity : AppCompatActivity() {

    /**
     * Created with an empty title; onCreate replaces it once the recipient count is known.
     */
    private val toolbarTitle: ToolbarLayout = ToolbarLayout(R.string.empty_string)

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        // A missing extra reaches the outer finish() below, and a null parse result or null
        // recipients reach the inner one, so no layout is built in either case.
        this.getExtra<String>("MESSAGE_ITEM")?.let { json ->
            val messageEntry: Message? = getKoin().get<Moshi>().adapter(Message::class.java)
                .fromJson(json)
            messageEntry?.recipients?.let { recipients ->

                cardView {

                    radius = dip(16).toFloat()
                    setCardBackgroundColor(customColor(R.color.white))
                    setPadding(0, 0, 0, 0)
                    elevation = 32f
                    cardElevation = 32f

                    appBarLayout {

                        // Both the layout and its inner app bar ignore system window insets, so
                        // the card's margins alone place it.
                        fitsSystemWindows = false
                        appBar.fitsSystemWindows = false
                        // Starts expanded, without animating (second argument false).
                        setExpanded(true, false)

                        toolbar.apply {
                            toolbarTitle.createView(this).lparams(matchParent, dip(50)) {
                                // Pinned so the title row stays visible while the app bar
                                // collapses.
                                collapseMode = CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN
                            }
                        }
                        // Formats the recipients resource with the list size, so a list of 3
                        // passes 3 as its argument.
                        toolbarTitle.setTitle(getString(R.string.recipients, recipients.size))

                        recyclerView {
                            layoutManager = LinearLayoutManager(context)
                            adapter = RecipientsAdapter().apply {
                                // Hands the parsed list to the adapter as is; nothing here filters
                                // or sorts it.
                                submitList(recipients, false)
                            }
                        }.lparams(matchParent, matchParent
                            ) {
                                // Places the list below the app bar and lets its scrolling drive
                                // the collapse.
                                behavior = AppBarLayout.ScrollingViewBehavior()
                            }
                    }

                    // Back finishes the activity, reversing a shared-element transition if one was
                    // used to open it.
                    toolbarTitle.onGoBack { this@ShowRecipientsActivity.supportFinishAfterTransition() }

                    layoutParams = ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    ).apply {
                        // Margins of 16dp at the sides, 32dp at the top and 28dp at the bottom
                        // keep the card off the screen edges.
                        setMargins(dip(16), dip(32), dip(16), context.dip(28))
                    }
                }
            } ?: finish()
        } ?: finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up item closes the same way as the back action; other items get the
        // default handling.
        return when (item.itemId) {
            android.R.id.home -> {
                supportFinishAfterTransition()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
