/*
 * Builds, with Anko's view DSL, the screen for ShowBuyDucksActivity: a rounded white card centered
 * in a full layout. The card holds a close button, an empty-wallet heading, a balance line with a
 * wallet icon, and the plan list from billingPlans. The BillingViewModel given to the constructor
 * is only passed on to billingPlans, along with the owning activity.
 */
package com.quavetro.quavetro.v2.controllers

import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.activities.ShowBuyDucksActivity
import com.quavetro.quavetro.v2.billingPlans
import com.quavetro.quavetro.v2.extensions.IconSpec
import com.quavetro.quavetro.v2.extensions.colorFromRes
import com.quavetro.quavetro.v2.extensions.setDrawableResourceLeft
import com.quavetro.quavetro.v2.styles.BoldSemiBigText2
import com.quavetro.quavetro.v2.styles.SemiBoldNormalP1Text
import com.quavetro.quavetro.v2.viewmodels.BillingViewModel
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.cardview.v7.cardView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class BuyDucksController(private val payments: BillingViewModel) : AnkoComponent<ShowBuyDucksActivity> {

    /**
     * The with block yields the outer LinearLayout, so that layout is the view this method
     * returns.
     */
    override fun createView(ui: AnkoContext<ShowBuyDucksActivity>) = with(ui) {
        linearLayout {
            gravity = Gravity.CENTER
            cardView {
                imageButton {
                    setOnClickListener {
                        // owner is the activity this component builds for, so the close button
                        // ends that screen.
                        owner.finish()
                    }

                    scaleType = ImageView.ScaleType.FIT_CENTER
                    // Borderless ripple background resolved from the current theme
                    val outValue = TypedValue()
                    // With resolveRefs set to true, resourceId holds the drawable the theme maps
                    // this attribute to, and that drawable becomes the button background.
                    context.theme.resolveAttribute(R.attr.selectableItemBackgroundBorderless, outValue, true)
                    backgroundResource = outValue.resourceId
                    padding = dip(8)

                    imageResource = R.drawable.ic_close
                }.lparams(dip(32), dip(32)) {
                    margin = dip(8)
                    // END gravity in the card's layout params puts the button in the card's top
                    // end corner.
                    gravity = Gravity.END
                }

                linearLayout {
                    setPadding(dip(8), dip(12), dip(8), dip(8))

                    textView(R.string.empty_wallet).also(SemiBoldNormalP1Text)

                    textView {
                        text = "0"

                        gravity = Gravity.CENTER

                        padding = dip(16)

                        BoldSemiBigText2(this)

                    }.setDrawableResourceLeft(IconSpec(R.drawable.ic_wallet_inactive, 23, 23))

                    billingPlans(owner, payments, R.string.earn_more_ducks).lparams(matchParent)
                }.apply {
                    // Vertical orientation stacks heading, balance and plans.
                    orientation = LinearLayout.VERTICAL

                    gravity = Gravity.CENTER_HORIZONTAL
                }

                radius = dip(16).toFloat()
                setCardBackgroundColor(colorFromRes(R.color.white))
                // 32f is raw pixels here, not converted through dip.
                elevation = 32f
                cardElevation = 32f

                // The margins are 16dp at the sides, 32dp at the top and 28dp at the bottom.
                layoutParams = ViewGroup.MarginLayoutParams(matchParent, wrapContent).apply {
                    setMargins(dip(16), dip(32), dip(16), dip(28))
                }
            }
        }
    }

}
