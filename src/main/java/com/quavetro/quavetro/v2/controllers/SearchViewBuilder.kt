/*
 * Adds a SearchView to the given parent and returns it, with a 32dp minimum height, no padding and
 * the search string as its hint, leaving layout params to callers.
 */
package com.quavetro.quavetro.v2.controllers

import android.view.ViewGroup
import android.widget.SearchView
import com.quavetro.quavetro.R
import org.jetbrains.anko.*

class SearchViewBuilder {
    fun createSearchView(root:ViewGroup) : SearchView {
        root.apply {
            return searchView{
                minimumHeight = dip(32)
                setPadding(0,0,0,0)
                queryHint = resources.getString(R.string.search)
            }
        }
    }
}
