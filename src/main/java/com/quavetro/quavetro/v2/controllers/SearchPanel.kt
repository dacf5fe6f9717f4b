/*
 * Builds a white search bar whose rounded row holds a SearchView made by SearchViewBuilder, and
 * relays query text to a single callback. Tapping the row expands the collapsed search view with
 * an animated transition. getSearchView and setQueryCallback rely on createView having run first,
 * since the search field is lateinit.
 */
package com.quavetro.quavetro.v2.controllers

import android.transition.TransitionManager
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.SearchView
import com.quavetro.quavetro.R
import org.jetbrains.anko.*

class SearchPanel {
    private lateinit var search:SearchView

    fun createView(root:ViewGroup):FrameLayout =
            root.frameLayout {
                backgroundColorResource = R.color.white
                linearLayout {
                    backgroundResource = R.drawable.bg_button_rounded_black_inv
                    search = SearchViewBuilder().createSearchView(this).lparams(matchParent, dip(36))
                    setOnClickListener {
                        // Animates the layout changes in this row that follow from expanding the
                        // search view.
                        TransitionManager.beginDelayedTransition(this)
                        // Clearing the iconified state expands the view into an editable field
                        // before focus is requested.
                        search.isIconified = false
                        search.requestFocus()
                    }
                }.lparams(matchParent, wrapContent){
                    setMargins(dip(16), dip(8), dip(16), dip(8))
                }
    }

    fun getSearchView() = search

    fun setQueryCallback(callback:(String?) -> Boolean) {
        // A close reports null so the caller can reset its results. Returning false lets
        // SearchView still clear and collapse itself.
        search.setOnCloseListener {
            callback(null)
            false
        }
        search.setOnQueryTextListener( object : SearchView.OnQueryTextListener {
            // Every text change and every submit reach the same callback. Returning false keeps
            // SearchView's default handling.
            override fun onQueryTextChange(newText: String?): Boolean {
                callback(newText)
                return false
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                callback(query)
                return false
            }

        })
    }
}
