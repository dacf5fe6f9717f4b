/*
 * Shows a one-time welcome card built in code with Anko. The card holds a ToolbarLayout header
 * with its back button hidden, then a column of texts announcing the free ducks and a button that
 * closes the screen. The column sits below the 50dp header only because of its top margin, so the
 * header height and that margin must change together. Closing goes through finish or
 * supportFinishAfterTransition; in MainActivity's flow this uncovers the phone verification screen
 * started just before this one.
 */
package com.quavetro.quavetro.v2.activities

import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.controllers.ToolbarLayout
import com.quavetro.quavetro.v2.extensions.DrawableSpec
import com.quavetro.quavetro.v2.extensions.color
import com.quavetro.quavetro.v2.extensions.rightDrawable
import com.quavetro.quavetro.v2.styles.SemiBoldNormalP1Text
import com.quavetro.quavetro.v2.styles.SemiBoldBigText

import org.jetbrains.anko.button
import org.jetbrains.anko.cardview.v7.cardView
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class OnboardingMessageActivity : AppCompatActivity() {
    /**
     * Holds the title string; its view is created inside the card in onCreate.
     */
    private val welcomeController = ToolbarLayout(R.string.welcome_to_quavetro)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Anko's activity-level verticalLayout becomes the content view itself, so no
        // setContentView call is needed.
        verticalLayout {
            gravity = Gravity.CENTER

            cardView {
                layoutParams = ViewGroup.MarginLayoutParams(matchParent, wrapContent).apply {
                    setMargins(dip(16), dip(32), dip(16), dip(28))
                }

                // A 16dp corner radius, converted to a Float because CardView takes a float
                // radius.
                radius = dip(16).toFloat()
                setCardBackgroundColor(color(R.color.white))
                // No top padding, so the header sits flush with the card's top edge; the sides and
                // bottom get 16dp.
                setContentPadding(dip(16), 0, dip(16), dip(16))

                elevation = 32.0f
                cardElevation = 32.0f

                welcomeController.createView(this).apply {
                    // Fixed 50dp height; the column's 66dp top margin below leaves a 16dp gap
                    // under this header.
                    layoutParams = FrameLayout.LayoutParams(matchParent, dip(50))
                }

                // With this hidden, the user leaves through the bottom button, although the
                // onGoBack handler below stays registered.
                welcomeController.backButton.visibility = View.GONE

                linearLayout {
                    gravity = Gravity.CENTER
                    orientation = LinearLayout.VERTICAL

                    textView {
                        SemiBoldNormalP1Text(this)
                        layoutParams = LinearLayout.LayoutParams(
                            wrapContent, wrapContent
                        ).apply {
                            setMargins(
                                0, dip(16), 0, 0
                            )
                        }
                        setText(R.string.first_time_welcome)
                    }

                    textView {
                        SemiBoldBigText(this)

                        gravity = Gravity.CENTER

                        layoutParams = LinearLayout.LayoutParams(
                            wrapContent, wrapContent
                        ).apply {
                            setMargins(
                                0, dip(8), 0, dip(8)
                            )
                        }

                        // The amount is a literal rather than a string resource, and the
                        // rightDrawable extension attaches the coin icon to the right of it.
                        text = "100"
                    }.rightDrawable(DrawableSpec(R.drawable.ic_duck_coin_black, 36, 36))

                    textView {
                        SemiBoldNormalP1Text(this)
                        setText(R.string.ducks_for_free)
                        layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent)
                    }

                    textView {
                        SemiBoldNormalP1Text(this)
                        gravity = Gravity.CENTER

                        layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                            // 48dp side margins narrow the explanatory text, and 46dp separates it
                            // from the offer above.
                            setMargins(dip(48), dip(46), dip(48), 0)
                        }
                        setText(R.string.first_time_welcome_content)
                    }

                    button {
                        backgroundResource = R.drawable.bg_button_black

                        SemiBoldNormalP1Text(this)
                        // Finishing returns to the activity below this one in the task.
                        setOnClickListener { finish() }

                        layoutParams = LinearLayout.LayoutParams(
                            matchParent, wrapContent
                        ).apply {
                            gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                        }

                        setText(R.string.great_got_it)
                    }


                }.apply {
                    layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent).apply {
                        // CardView is a FrameLayout, so without these margins the column would
                        // overlap the header; the top margin is the 50dp header plus 16dp.
                        setMargins(0, dip(66), 0, dip(88))
                    }
                }

                welcomeController.onGoBack {
                    // Toolbar back uses the transition-aware finish, the same as the home item.
                    supportFinishAfterTransition()
                }
            }

        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            // The home (up) item closes this screen, reversing any shared-element transition,
            // instead of navigating to a parent.
            android.R.id.home -> {
                supportFinishAfterTransition()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
