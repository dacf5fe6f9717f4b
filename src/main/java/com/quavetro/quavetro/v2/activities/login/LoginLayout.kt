/*
 * Builds the login screen's view tree in code with Anko's ConstraintLayout DSL and hands it out
 * through ViewFactory.createView. When socialButtonsVisible is false, it adds a logo, a heading,
 * Facebook and Twitter sign-up buttons with an "or" label between them, and a bottom note, then
 * places them all with one constraint set. Taps on the two buttons invoke onFacebookSignUp and
 * onTwitterSignUp, which are delegated to private ActionProvider instances. A loading overlay
 * covering the whole layout is always added last.
 */
package com.quavetro.quavetro.v2.activities.login

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.activities.createmessage.createLoadingOverlay
import com.quavetro.quavetro.v2.core.action.ActionProvider
import com.quavetro.quavetro.v2.extensions.IconSpec
import com.quavetro.quavetro.v2.extensions.iconTrailing
import com.quavetro.quavetro.v2.styles.boldPaddedCapsText
import com.quavetro.quavetro.v2.styles.boldSemiBigText
import com.quavetro.quavetro.v2.ui.ViewFactory
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.END
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.START
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.constraint.layout.matchConstraint
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class LoginLayout(private val socialButtonsVisible: Boolean = false): ViewFactory<View> {

    private val facebookSignUpAction = ActionProvider<Unit> {}

    /**
     * Called with no arguments from the Facebook button's click listener; the property is
     * delegated to facebookSignUpAction.
     */
    val onFacebookSignUp by facebookSignUpAction

    private val twitterSignUpAction = ActionProvider<Unit> {}

    val onTwitterSignUp by twitterSignUpAction

    fun Context.createLoginLayout() = constraintLayout {
        id = 10

        // The sign-in content is built only when the flag is false; when it is true, the layout
        // holds only the overlay added below.
        if (!socialButtonsVisible) {
            padding = dip(32)

            val logo = imageView {
                // Each child gets a generated id because the constraint set below refers to
                // siblings by id, so constraints could not be resolved without one.
                id = View.generateViewId()
                transitionName = "logo"
                setImageResource(R.drawable.dig_duck_logo)
            }.lparams(MATCH_CONSTRAINT, dip(100))

            val title = textView {
                id = View.generateViewId()
                boldSemiBigText()
                setText(R.string.create_account_or_sign_in_using)
            }.lparams(wrapContent, wrapContent)

            // The whole 48dp container is made clickable, so a tap anywhere on the strip, not just
            // on its label, reaches the listener.
            val facebookSignupButton = linearLayout {
                id = View.generateViewId()
                backgroundResource = R.drawable.bg_facebook
                gravity = Gravity.CENTER
                isClickable = true
                isFocusable = true
                textView {
                    boldPaddedCapsText()
                    textColorResource = R.color.french_blue
                    setText(R.string.continue_with_facebook)
                }.iconTrailing(IconSpec(R.drawable.facebook_logo, 20, 20))

                setOnClickListener {
                    onFacebookSignUp()
                }

            }.lparams(matchConstraint, dip(48))

            val or = textView {
                id = View.generateViewId()
                boldSemiBigText()
                setText(R.string.or)
            }.lparams(wrapContent, wrapContent)

            val twitterSignupButton = linearLayout {
                id = View.generateViewId()
                backgroundResource = R.drawable.bg_twitter
                gravity = Gravity.CENTER
                isClickable = true
                isFocusable = true
                textView {
                    boldPaddedCapsText()
                    textColorResource = R.color.azure
                    setText(R.string.continue_with_twitter)
                }.iconTrailing(IconSpec(R.drawable.twitterbird, 22, 18))

                setOnClickListener {
                    onTwitterSignUp()
                }

            }.lparams(matchConstraint, dip(48))

            val copyrightsNote = textView {
                id = View.generateViewId()
                setText(R.string.copyrights_note)
            }

            // Applied after every child exists, because each block refers to sibling views created
            // above.
            applyConstraintSet {
                logo {
                    centerHorizontally(logo.id, PARENT_ID)
                    connect(TOP to TOP of PARENT_ID margin dip(64))
                }
                title {
                    centerHorizontally(title.id, PARENT_ID)
                    // The title, both buttons and the "or" label link top to bottom, and the
                    // Twitter button closes onto the parent bottom, forming one vertical chain
                    // headed by the title.
                    connect(
                        TOP to BOTTOM of logo margin dip(80),
                        BOTTOM to TOP of facebookSignupButton margin dip(16)
                    )
                    // Style 2 is ConstraintLayout's packed chain; with a bias of 0, the packed
                    // group sits at the top of its space, 80dp under the logo, instead of
                    // spreading down the screen.
                    verticalChainStyle = 2
                    verticalBias = 0.0f
                }
                facebookSignupButton {
                    connect(
                        START to START of PARENT_ID,
                        TOP to BOTTOM of title,
                        END to END of PARENT_ID,
                        BOTTOM to TOP of or
                    )
                }
                or {
                    // The 8dp margins on each side keep the label from touching either button
                    // inside the packed chain.
                    connect(
                        START to START of PARENT_ID,
                        TOP to BOTTOM of facebookSignupButton margin dip(8),
                        END to END of PARENT_ID,
                        BOTTOM to TOP of twitterSignupButton margin dip(8)
                    )
                }
                twitterSignupButton {
                    connect(
                        START to START of PARENT_ID,
                        TOP to BOTTOM of or,
                        END to END of PARENT_ID,
                        BOTTOM to BOTTOM of PARENT_ID
                    )
                }
                // The note sits outside the chain, centered horizontally and anchored only to the
                // parent's bottom edge.
                centerHorizontally(copyrightsNote.id, PARENT_ID)
                connect(BOTTOM of copyrightsNote to BOTTOM of PARENT_ID)
            }
        }

        // Overlay stretched over the whole layout
        createLoadingOverlay().lparams(MATCH_CONSTRAINT, MATCH_CONSTRAINT) {
            topToTop = PARENT_ID
            bottomToBottom = PARENT_ID
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
            // validate() resolves the constraint fields set above into these params.
            validate()
        }.apply {
            id = View.generateViewId()
            // Visible only when the flag is true, the case where no sign-in content was built;
            // otherwise the overlay starts GONE.
            visibility = if(socialButtonsVisible){
                View.VISIBLE
            }else{
                View.GONE
            }
        }
    }

    /**
     * ViewFactory entry point; it calls the Context extension on ctx so the Anko builders run with
     * that context.
     */
    override fun createView(ctx: Context): View {
        return ctx.createLoginLayout()
    }

}
