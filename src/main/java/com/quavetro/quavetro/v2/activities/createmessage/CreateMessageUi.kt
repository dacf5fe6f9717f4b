/*
 * Builds the message-creation screen in code with Anko's DSL and keeps its interactive views in
 * lateinit fields so the caller can wire them up. A MaskView fills the background. Two bottom tip
 * cards and a hidden EditText sit over it, with back, edit and proceed buttons in the corners. The
 * buttons start hidden and come back when a tip is tapped, which animates that tip away. The view
 * from createLoadingOverlay is added last, over everything, and the fields are only set once
 * buildLayout has run, so reading one earlier throws.
 */
package com.quavetro.quavetro.v2.activities.createmessage

import android.content.Context
import android.text.InputType
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.transition.TransitionManager
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.ui.ViewFactory
import com.quavetro.quavetro.v2.extensions.color
import com.quavetro.quavetro.v2.extensions.hide
import com.quavetro.quavetro.v2.extensions.show
import com.quavetro.quavetro.v2.styles.BoldSemiBigText
import com.quavetro.quavetro.v2.styles.BoldText
import com.quavetro.quavetro.v2.views.drawing.MaskView
import com.google.android.material.appbar.AppBarLayout
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.cardview.v7.cardView
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.design.coordinatorLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class CreateMessageUi : ViewFactory<View> {

    lateinit var backButton: ImageButton

    lateinit var tip1: View

    lateinit var tip2: View

    lateinit var messageText: EditText

    lateinit var textButton: ImageButton

    lateinit var revertButton: ImageButton

    lateinit var editButtons:View

    lateinit var imageView: MaskView

    lateinit var proceedButton: ImageButton

    lateinit var contentLayout:LinearLayout

    /**
     * Delegates to buildLayout. Each call builds a new tree and reassigns every field, so the
     * fields always refer to the most recently built layout.
     */
    override fun createView(context: Context): View {
        return buildLayout(context)
    }

    /**
     * Children are added in drawing order: background image, tips, text field, buttons, overlay.
     * At equal elevation a later child is drawn above an earlier one, so moving a block changes
     * what covers what.
     */
    override fun buildLayout(context: Context): CoordinatorLayout {
        return context.coordinatorLayout {

            /**
             * Image view
             */
            imageView = ankoView({ MaskView(it) }, theme = 0) {
                // A generated id cannot clash with ids from resources, so views of this type can
                // be told apart without an XML layout.
                id = View.generateViewId()
            }.lparams {
                width = matchParent
                height = matchParent
            }

            /**
             * Tip layout
             */
            tip1 = linearLayout {
                cardView {
                    setCardBackgroundColor(color(R.color.black99))
                    setContentPadding(dip(12), dip(12), dip(12), dip(12))
                    radius = dip(16).toFloat()
                    // Elevation values here and on the buttons are raw pixels, not converted with
                    // dip.
                    cardElevation = 16f
                    linearLayout {
                        gravity = Gravity.CENTER
                        imageView {
                            elevation = 8f
                            imageResource = R.drawable.ic_tip_addblur_small
                        }
                        textView {
                            BoldSemiBigText(this)
                            textColorResource = R.color.white
                            setShadowLayer(2f, 0f, 1f, color(R.color.blackb3))
                            setText(R.string.tip_create_message_1)
                        }.lparams {
                            marginStart = dip(10)
                        }
                    }.lparams {
                        width = matchParent
                        height = matchParent
                    }
                }.lparams {
                    width = matchParent
                    height = wrapContent
                    setMargins(dip(16), dip(16), dip(16), dip(16))
                    gravity = Gravity.BOTTOM
                }
            }.lparams {
                width = matchParent
                height = matchParent
            }

            // Same structure as tip1 but with its own icon and text. It starts GONE, so only tip1
            // is visible when the screen opens.
            tip2 = linearLayout {
                cardView {
                    setCardBackgroundColor(color(R.color.black99))
                    setContentPadding(dip(12), dip(12), dip(12), dip(12))
                    radius = dip(16).toFloat()
                    cardElevation = 16f
                    linearLayout {
                        gravity = Gravity.CENTER
                        imageView {
                            elevation = 8f
                            imageResource = R.drawable.ic_tip_add_text
                        }
                        textView {
                            BoldSemiBigText(this)
                            textColorResource = R.color.white
                            setShadowLayer(2f, 0f, 1f, color(R.color.blackb3))
                            setText(R.string.tip_create_message_2)
                        }.lparams {
                            marginStart = dip(10)
                        }
                    }.lparams {
                        width = matchParent
                        height = matchParent
                    }
                }.lparams {
                    width = matchParent
                    height = wrapContent
                    setMargins(dip(16), dip(16), dip(16), dip(16))
                    gravity = Gravity.BOTTOM
                }
                visibility = View.GONE
            }.lparams {
                width = matchParent
                height = matchParent
            }

            /**
             * Message text
             */
            messageText = ankoView({ EditText(it) }, theme = 0) {
                visibility = View.GONE
                maxLines = 3
                gravity = Gravity.CENTER
                isFocusable = true
                isFocusableInTouchMode = true
                includeFontPadding = true
                isScrollContainer = false
                textColorResource = R.color.white
                setHintTextColor(color(R.color.white))
                // Radius and vertical offset are converted from dp and truncated to whole pixels.
                // For example, at density 2 the radius is 12 px and the offset is dip(1.5f) = 3
                // px.
                setShadowLayer(dip(6f).toFloat(), 0f, dip(1.5f).toFloat(), color(R.color.black80))
                // The keyboard gets a Done action. setRawInputType sets a plain-text keyboard
                // without replacing the field's key listener.
                imeOptions = EditorInfo.IME_ACTION_DONE
                setRawInputType(InputType.TYPE_CLASS_TEXT)
                // The 32dp side padding keeps centred text away from the screen edges while the
                // field still spans the full width.
                setPadding(
                    dip(32), 0, dip(32), 0
                )
                BoldText(this)
            }.lparams {
                width = matchParent
                height = wrapContent
                margin = 0
            }

            /**
             * Back button
             */
            backButton = imageButton {
                id = View.generateViewId()
                val outValue = TypedValue()
                // Resolves the theme's borderless ripple into a drawable resource id. If the theme
                // lacks the attribute, resourceId stays 0 and the button gets no background.
                context.theme.resolveAttribute(R.attr.selectableItemBackgroundBorderless, outValue, true)
                backgroundResource = outValue.resourceId
                elevation = 8f
                scaleType = ImageView.ScaleType.FIT_CENTER
                // Zero padding with FIT_CENTER and adjustViewBounds lets the icon fill the 40dp
                // box.
                setPadding(0, 0, 0, 0)
                adjustViewBounds = true
                imageResource = R.drawable.ic_back_white
            }.lparams {
                width = dip(40)
                height = dip(40)
                margin = dip(8)
            }

            /**
             * Top right layout
             */
            editButtons = linearLayout {

                revertButton = imageButton {
                    id = View.generateViewId()
                    val outValue = TypedValue()
                    context.theme.resolveAttribute(R.attr.selectableItemBackgroundBorderless, outValue, true)
                    backgroundResource = outValue.resourceId
                    elevation = 8f
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    setPadding(0, 0, 0, 0)
                    adjustViewBounds = true
                    imageResource = R.drawable.ic_undo_alt
                    // Starts GONE, leaving the text button alone in the corner. While it is GONE
                    // its 8dp end margin takes no space.
                    visibility = View.GONE
                }.lparams {
                    width = dip(40)
                    height = dip(40)
                    setMarginEnd(
                        dip(8)
                    )
                }

                textButton = imageButton {
                    id = View.generateViewId()
                    val outValue = TypedValue()
                    context.theme.resolveAttribute(R.attr.selectableItemBackgroundBorderless, outValue, true)
                    backgroundResource = outValue.resourceId
                    elevation = 8f
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    setPadding(0, 0, 0, 0)
                    adjustViewBounds = true
                    imageResource = R.drawable.ic_text
                }.lparams {
                    width = dip(40)
                    height = dip(40)
                }
            }.lparams {
                width = wrapContent
                height = wrapContent
                gravity = Gravity.TOP or Gravity.END
                margin = dip(8)
            }

            /**
             * Proceed button
             */
            proceedButton = imageButton {
                id = View.generateViewId()
                val outValue = TypedValue()
                context.theme.resolveAttribute(R.attr.selectableItemBackgroundBorderless, outValue, true)
                backgroundResource = outValue.resourceId
                elevation = 8f
                scaleType = ImageView.ScaleType.FIT_CENTER
                setPadding(0, 0, 0, 0)
                adjustViewBounds = true
                imageResource = R.drawable.ic_to_contacts
            }.lparams {
                width = dip(72)
                height = dip(72)
                gravity = Gravity.BOTTOM or Gravity.END
                margin = dip(8)
            }

            // The buttons stay hidden while a tip is shown; tapping a tip dismisses it and brings them back
            arrayOf(backButton, editButtons, proceedButton).hide()
            // One lambda serves both tips because it acts on the clicked view it receives.
            // beginDelayedTransition on the coordinator must come before the visibility changes so
            // that the tip's removal and the buttons' return are animated together.
            val dismissTip = { view: View ->
                TransitionManager.beginDelayedTransition(this)
                view.visibility = View.GONE
                show(backButton, editButtons, proceedButton)
            }
            tip1.setOnClickListener(dismissTip)
            tip2.setOnClickListener(dismissTip)

            // Added last and raised above the buttons' elevation, so while the overlay is visible
            // it is drawn above the image, the tips and every button, and takes their taps.
            contentLayout = createLoadingOverlay().lparams {
                width = matchParent
                height = matchParent
                gravity = Gravity.CENTER
                behavior = AppBarLayout.ScrollingViewBehavior()
            }.apply {
                // 16 px is twice the buttons' 8 px, which keeps the overlay above them regardless
                // of child order.
                elevation = 16f
                isClickable = true
            }
        }
    }
}
