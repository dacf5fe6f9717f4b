/*
 * Builds the phone verification screen in code with Anko: an app bar with a pinned toolbar over a
 * ConstraintLayout split at a half-height guideline, with text above that line, a row of country
 * picker, phone field and hidden code field just below it, and a continue button at the bottom.
 * createView assigns every lateinit field while it builds the tree, so none of them may be read
 * before it has run. Text watchers on both inputs switch the continue button between an enabled
 * black style and a disabled light gray style, based on how many characters the input holds.
 */
package com.quavetro.quavetro.v2.activities.verifyphone

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.layouts.ViewFactory
import com.quavetro.quavetro.v2.controllers.ToolbarLayout
import com.quavetro.quavetro.v2.views.layouts.AppBarContainer
import com.quavetro.quavetro.v2.views.layouts.appBarLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.hbb20.CountryCodePicker
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.button
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.constraint.layout.guideline
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.include
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

/**
 * Keeps references to the built views so callers can read the inputs and wire the button after
 * createView; reading any field earlier throws UninitializedPropertyAccessException.
 */
class VerifyPhoneScreen : ViewFactory<AppBarContainer> {


    lateinit var toolbarView: ToolbarLayout

    lateinit var  label: TextView
    lateinit var desc: TextView

    lateinit var countrySelector: LinearLayout
    lateinit var countryPicker: CountryCodePicker
    lateinit var phoneInput: EditText
    lateinit var codeInput: EditText

    lateinit var acceptButton: Button

    lateinit var contentHolder: ConstraintLayout



    /**
     * As an extension on Context it needs a context receiver, and it returns the whole tree rooted
     * at the AppBarContainer.
     */
    override fun Context.createView(): AppBarContainer =
        appBarLayout {
            toolbarView = ToolbarLayout().apply {
                createView(toolbar).layoutParams =
                    CollapsingToolbarLayout.LayoutParams(matchParent, toolbar.dip(50)).apply {
                        // The collapsing bar holds it, pinned, so the title stays when it collapses.
                        collapseMode = CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN
                    }
                setTitleRes(R.string.protect_account)

            }

            // The ids are made before any view exists so that a constraint can name a view
            // declared later, as the button does with the input row; generateViewId returns values
            // that do not clash with resource ids.
            val labelId = View.generateViewId()
            val descId = View.generateViewId()
            val inputRowId = View.generateViewId()
            val guidelineId = View.generateViewId()
            val buttonId = View.generateViewId()

            contentHolder = constraintLayout {

                    // horizontal guideline at half height
                    guideline {
                        id = guidelineId
                        setPadding(0, dip(4), 0, dip(4))
                    }.lparams(width = 0, height = 0) {
                        orientation = LinearLayout.HORIZONTAL
                        // The guideline splits the height in two: the label and description are
                        // constrained to the upper half, and the input row and button to the lower
                        // half.
                        guidePercent = 0.5f
                    }

                label = textView {
                    gravity = Gravity.CENTER
                    id = labelId
                    setText(R.string.help_protect)
                }.lparams(width = MATCH_CONSTRAINT, height = wrapContent) {
                    leftToLeft = PARENT_ID
                    rightToRight = PARENT_ID
                    topToTop = PARENT_ID
                    bottomToTop = guidelineId
                    topMargin = dip(12)
                    marginStart = dip(48)
                    marginEnd = dip(48)

                    // With top tied to the parent and bottom to the guideline, a bias of 0 pushes
                    // the label to the top of the upper half, 12dp below the parent's top.
                    verticalBias = 0f
                }

                desc = textView {
                    id = descId
                    setText(R.string.phone_number_ask)
                }.lparams(wrapContent, wrapContent) {
                    leftToLeft    = PARENT_ID
                    rightToRight  = PARENT_ID
                    topToTop      = PARENT_ID
                    bottomToTop   = guidelineId
                    // The same vertical constraints with a bias of 1 push the description to the
                    // bottom of the upper half, so it sits just above the guideline.
                    verticalBias = 1f

                }

                acceptButton = button {
                    id = buttonId
                    backgroundResource = R.drawable.bg_button_rounded_light_gray_inv_24dp
                    textColorResource = R.color.light_gray
                    // The button starts disabled. The input watchers enable it once the phone
                    // input holds six characters or more, or the code input exactly six.
                    isEnabled = false
                    setText(R.string._continue)

                }.lparams(width = MATCH_CONSTRAINT, height = dip(48)) {
                    leftToLeft = PARENT_ID
                    rightToRight = PARENT_ID
                    topToBottom = inputRowId
                    bottomToBottom = PARENT_ID
                    bottomMargin = dip(46)
                    marginStart = dip(36)
                    marginEnd = dip(36)
                    // Held between the input row and the parent's bottom, a bias of 1 keeps the
                    // button at the bottom edge, 46dp above it, wherever the row ends.
                    verticalBias = 1f
                }
                //phone/code selector
                linearLayout {
                    id = inputRowId
                    //country code
                    countrySelector = linearLayout {
                        // The included layout is inflated as a CountryCodePicker, and stylePicker
                        // reduces it to a centred flag in a 62 by 48 dp holder, hiding the name,
                        // arrow and phone code.
                        countryPicker = include<CountryCodePicker>(R.layout.code_pick_bug) {
                            stylePicker(this)
                        }
                    }.lparams(width = wrapContent,height = wrapContent) {
                        marginEnd = dip(4)
                    }
                    // With matchParent width in the horizontal row, the phone field takes the
                    // space left after the picker's wrapContent width and its 4dp end margin.
                    phoneInput = editText {
                        backgroundResource = R.drawable.bg_button_semi_round_left
                        setPadding(dip(8), dip(8), dip(8), dip(8))
                        inputType = InputType.TYPE_CLASS_PHONE
                        addTextChangedListener( object  : TextWatcher{
                            override fun afterTextChanged(s: Editable?) {
                                // Inside the watcher this resolves to the enclosing EditText, so
                                // the typed text turns black on every change.
                                textColorResource = R.color.black
                                // At six characters or more the button is enabled. Below six,
                                // including empty, it falls through and disables it.
                                if(s != null && s.length >= 6 ){
                                    acceptButton.setBackgroundResource(R.drawable.bg_button_rounded_black_24dp)
                                    acceptButton.textColorResource = R.color.black
                                    acceptButton.isEnabled = true

                                    return
                                }


                                acceptButton.setBackgroundResource(R.drawable.bg_button_rounded_light_gray_inv_24dp)
                                acceptButton.textColorResource = R.color.light_gray
                                acceptButton.isEnabled = false
                            }

                            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                            }

                            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                            }

                        })
                    }.lparams(matchParent, dip(48))



                    codeInput = editText {
                        backgroundResource = R.drawable.bg_button_rounded_black_inv_24dp
                        setPadding(dip(8), dip(8), dip(8), dip(8))
                        inputType = InputType.TYPE_CLASS_PHONE
                        // maxEms caps the field's width in ems; it does not limit how many
                        // characters the field accepts.
                        maxEms = 6
                        addTextChangedListener(object : TextWatcher{
                            override fun afterTextChanged(s: Editable?) {
                                textColorResource = R.color.black
                               if(s != null && s.length >= 6 ){
                                   // Above six characters the early return leaves the button as
                                   // the previous edit set it: typing a sixth character enables
                                   // it, and a seventh keeps it enabled. Below six the code falls
                                   // through and disables it.
                                   if(s.length != 6 ) return
                                   acceptButton.setBackgroundResource(R.drawable.bg_button_rounded_black_24dp)
                                   acceptButton.textColorResource = R.color.black
                                   acceptButton.isEnabled = true

                                   return
                               }


                                acceptButton.setBackgroundResource(R.drawable.bg_button_rounded_light_gray_inv_24dp)
                                acceptButton.textColorResource = R.color.light_gray
                                acceptButton.isEnabled = false
                            }

                            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                            }

                            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                            }

                        })

                        gravity = Gravity.CENTER
                        // The code field starts GONE, so the row first shows only the picker and
                        // the phone field; it shares the row and the same matchParent width.
                        visibility = View.GONE
                    }.lparams(matchParent, dip(48))

                }.lparams( width = MATCH_CONSTRAINT,height = dip(48)) {
                    leftToLeft = PARENT_ID
                    rightToRight = PARENT_ID
                    topToBottom = guidelineId
                    bottomToBottom = PARENT_ID
                    marginStart = dip(36)
                    marginEnd = dip(36)
                    // A bias of 0 places the row directly under the guideline, at the same 48dp
                    // height as the inputs and with 36dp side margins like the button.
                    verticalBias = 0f
                }

            }.lparams( width = matchParent,height = matchParent) {
                // ScrollingViewBehavior is what a CoordinatorLayout parent reads to place this
                // content below the AppBarLayout and move it as the bar collapses.
                behavior = AppBarLayout.ScrollingViewBehavior()
            }

        }



}
