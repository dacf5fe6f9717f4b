/*
 * Builds a white toolbar frame holding a 32dp back button at the start, a centered title and an
 * 8dp progress bar pinned to the bottom that starts hidden. createView fills the three public
 * lateinit fields, so it must run before setTitleRes, setTitle or setProgress, which otherwise
 * throw. A back-button click fires onGoBack.
 */
package com.quavetro.quavetro.v2.controllers

import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.core.action.ActionProvider
import com.quavetro.quavetro.v2.styles.BoldSemiBigText
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalProgressBar
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class ToolbarLayout(
    @StringRes private var titleRes: Int = 0
) {
    lateinit var backButton: ImageButton
    lateinit var titleBar: TextView
    lateinit var progress: ProgressBar

    fun createView(root: ViewGroup) = root.frameLayout {
        val padding = dip(8)
        setPadding(padding, 0, padding, 0)
        backgroundColor = Color.WHITE
        imageButton {
            id = View.generateViewId()
            // Borderless ripple taken from the current theme
            val outValue = TypedValue()
            // Resolving with true follows references, so resourceId ends up holding the ripple
            // drawable rather than an attribute reference.
            context.theme.resolveAttribute(R.attr.selectableItemBackgroundBorderless, outValue, true)
            backgroundResource = outValue.resourceId
            elevation = 8f
            scaleType = ImageView.ScaleType.FIT_CENTER
            setPadding(0, 0, 0, 0)
            adjustViewBounds = true
            // Clicking invokes whatever handlers were attached to onGoBack.
            setOnClickListener { onGoBack() }
            setImageResource(R.drawable.ic_back)
            backButton = this
        }.lparams(dip(32), dip(32)) {
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
        }
        textView {
            titleBar = this
            BoldSemiBigText(this)
            // A zero resource id falls back to an empty string resource, since zero is not a valid
            // string id.
            textResource = if (titleRes == 0) R.string.empty_string else titleRes
            gravity = Gravity.CENTER
        }.lparams(dip(175), wrapContent) {
            gravity = Gravity.CENTER
        }
        horizontalProgressBar {
            // Qualified because inside this block a bare progress means the bar's own Int
            // progress, as in the assignment below.
            this@ToolbarLayout.progress = this
            visibility = View.GONE
            max = 100
            progress = 0
        }.lparams(matchParent, dip(8)) {
            gravity = Gravity.BOTTOM
        }
    }

    fun setTitleRes(@StringRes titleRes: Int) {
        titleBar.setText(titleRes)
    }

    fun setTitle(title: String) {
        titleBar.text = title
    }

    /**
     * Any value under 100 shows the bar and 100 or more hides it: 40 fills 40% and stays visible,
     * while 100 hides it.
     */
    fun setProgress(progress: Int) {
        this.progress.progress = progress
        this.progress.visibility = if (progress < 100) View.VISIBLE else View.GONE
    }

    // Fired when the back button is clicked
    val onGoBack by ActionProvider<Unit> {}
}
