/*
 * Builds a coin-amount selector: a row of four tappable labels (free, 1, 2, 5) that shows only the
 * chosen amount when collapsed and every amount when expanded. The row's own tag holds the state
 * as "Collapsed" or "Expanded", and each label's tag holds its amount as an Int. Each click
 * animates the change, flips the state, writes the clicked label's amount to selectedAmount and
 * then fires onToggleSelection.
 */
package com.quavetro.quavetro.v2.activities.createmessage

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.transition.TransitionManager
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.core.action.ActionProvider
import com.quavetro.quavetro.v2.core.simple.ObservableValue
import com.quavetro.quavetro.v2.extensions.IconSpec
import com.quavetro.quavetro.v2.extensions.getSiblings
import com.quavetro.quavetro.v2.extensions.showViews
import com.quavetro.quavetro.v2.extensions.setIcon
import com.quavetro.quavetro.v2.styles.RegularNormalP2LabelText
import com.quavetro.quavetro.v2.ui.ViewFactory
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView

class CoinSelectorView : ViewFactory<View> {
    private val toggleSelectionAction = ActionProvider<Unit> {}
    val onToggleSelection by toggleSelectionAction

    /**
     * Starts at 1 to match the label shown by the initial collapsed state.
     */
    val selectedAmount = ObservableValue(1)

    /**
     * The Int tag is the coin amount read back on click; 0 marks the free option, which never gets
     * a coin icon.
     */
    private fun _LinearLayout.createCoinButton(text: String, tag: Int) = textView {
        RegularNormalP2LabelText(this)
        this.text = text
        this.tag = tag
        gravity = Gravity.CENTER
        isAllCaps = true
        compoundDrawablePadding = dip(2)
        includeFontPadding = false
        setPadding(
            dip(16),
            dip(4),
            dip(14),
            dip(4)
        )
    }.lparams(
        width = ViewGroup.LayoutParams.WRAP_CONTENT,
        height = ViewGroup.LayoutParams.WRAP_CONTENT
    )

    /**
     * Resets every label to black text with no background and, except the free label, the black
     * coin icon, hiding all but the one whose tag equals the chosen label's.
     */
    private fun applyCollapsedState(
        views: Array<TextView>,
        collapsedTextView: TextView
    ) {
        views.forEach {
            it.visibility = if (it.tag == collapsedTextView.tag) View.VISIBLE else View.GONE
            it.textColorResource = R.color.black
            it.background = null
            if (it.tag != 0) {
                it.setIcon(IconSpec(R.drawable.ic_duck_coin_black, 19, 19))
            }
        }
    }

    /**
     * Shows all labels but restyles only the clicked one, white on the inverted background; the
     * others keep their collapsed styling, so the current amount stands out.
     */
    private fun applyExpandedState(
        views: Array<TextView>,
        expandedTextView: TextView
    ) {
        showViews(*views)
        expandedTextView.textColorResource = R.color.white
        expandedTextView.backgroundResource = R.drawable.bg_button_coin_invert
        if (expandedTextView.tag != 0) {
            expandedTextView.setIcon(IconSpec(R.drawable.ic_duck_coin_white, 19, 19))
        }
    }

    fun Context.buildCoinLayout() = linearLayout {
        backgroundResource = R.drawable.bg_button_coin
        tag = "Collapsed"

        val coinSpec = IconSpec(R.drawable.ic_duck_coin_black, 19, 19)

        val views = arrayOf(
            createCoinButton(this@buildCoinLayout.getString(R.string.free), 0),
            createCoinButton("1", 1).setIcon(coinSpec),
            createCoinButton("2", 2).setIcon(coinSpec),
            createCoinButton("5", 5).setIcon(coinSpec)
        )
        applyCollapsedState(views, views[1])

        views.forEach {
            it.setOnClickListener { v ->
                require(v is TextView)

                // Begins the transition before visibility changes so the show or hide is animated;
                // no animation runs when getSiblings returns null.
                this.getSiblings()?.let { group -> TransitionManager.beginDelayedTransition(group) }

                // A click on the collapsed selector shows all amounts; a click on the expanded one keeps only the chosen amount
                when (tag) {
                    "Collapsed" -> applyExpandedState(views, v)
                    else -> applyCollapsedState(views, v)
                }
                tag = when (tag) {
                    "Collapsed" -> "Expanded"
                    else -> "Collapsed"
                }


                // Runs on both kinds of click; when expanding, the clicked label is the one
                // already shown, so the amount stays the same, for example 2 remains 2.
                selectedAmount.update { v.tag as Int }
                onToggleSelection()
            }
        }
    }

    override fun createView(context: Context) = context.buildCoinLayout()
}
