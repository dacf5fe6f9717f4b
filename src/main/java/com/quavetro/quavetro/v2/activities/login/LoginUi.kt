/*
 * Builds a terms-of-service screen with a heading, a web view that loads the terms URL under a
 * centred spinner, and an agree button, stacked top to bottom by one constraint set. createView is
 * the entry point and delegates to createLayout, which also stores the web view in
 * webViewInstance. Clicking the button runs onAccept. ProgressWebViewClient hides the spinner when
 * a page finishes loading.
 */
package com.quavetro.quavetro.v2.activities.login

import android.content.Context
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.core.action.ActionProvider
import com.quavetro.quavetro.v2.net.ServerUrls
import com.quavetro.quavetro.v2.styles.BoldSemiBigText2
import com.quavetro.quavetro.v2.ui.ViewFactory
import com.quavetro.quavetro.v2.views.createActionButton
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.*
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.constraint.layout.matchConstraint
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.textView
import org.jetbrains.anko.webView

class LoginUi : ViewFactory<View> {

    // Fired when the user agrees to the terms
    val onAccept by ActionProvider<Unit> { }

    override fun createView(context: Context): View {
        return context.createLayout()
    }

    /**
     * Assigned only while createLayout runs, so reading it before createView has been called
     * throws UninitializedPropertyAccessException.
     */
    lateinit var webViewInstance: WebView

    fun Context.createLayout(): ConstraintLayout {
        return constraintLayout {
            id = 20

            val termsText = textView {
                id = View.generateViewId()
                BoldSemiBigText2(this)
                setText(R.string.terms_and_conditions)
            }

            val webContainer = frameLayout {
                id = View.generateViewId()

                // The web view fills the frame, and the progress bar added after it is drawn on
                // top of it, centred, because a FrameLayout draws later children above earlier
                // ones.
                webViewInstance = webView {
                    loadUrl(ServerUrls.termsOfServiceUrl())
                }.lparams(matchParent, matchParent) {
                    gravity = Gravity.CENTER
                }

                val bar = progressBar { }

                bar.lparams(context.dip(32), context.dip(32)) {
                    gravity = Gravity.CENTER
                }

                // The client holds a reference to this bar and sets it to GONE on the first
                // finished page; nothing here makes it visible again.
                webViewInstance.webViewClient = ProgressWebViewClient(bar)
            }

            // Both sizes are set to MATCH_CONSTRAINT so the constraint set decides them. The width
            // spans the parent minus 16dp on each side, and the height fills whatever space
            // remains between the heading and the button.
            webContainer.layoutParams = ConstraintLayout.LayoutParams(ConstraintSet.MATCH_CONSTRAINT,
                    ConstraintSet.MATCH_CONSTRAINT)

            // The button is 48dp tall and its width comes from the constraints, so it lines up
            // with the 16dp side margins of the web container.
            val button = createActionButton(R.string.agree_to_terms, -1) {
                id = View.generateViewId()

                backgroundResource = R.drawable.bg_button_black

                onClicked {
                    // The label is back before the onAccept listeners run.
                    showText()
                    onAccept.run()
                }
            }.lparams(matchConstraint, dip(48))

            // The constraints link the three views into a vertical chain from the parent's top to
            // its bottom. The heading's bottom points to the container, the container sits between
            // the heading and the button, and the button is pinned 16dp above the parent's bottom.
            applyConstraintSet {
                termsText {
                    connect(
                            START to START of ConstraintSet.PARENT_ID,
                            TOP to TOP of ConstraintSet.PARENT_ID margin dip(16),
                            END to END of ConstraintSet.PARENT_ID,
                            BOTTOM to TOP of webContainer
                    )
                }

                webContainer {
                    connect(
                            START to START of ConstraintSet.PARENT_ID margin dip(16),
                            END to END of ConstraintSet.PARENT_ID margin dip(16),
                            TOP to BOTTOM of termsText margin dip(16),
                            BOTTOM to TOP of button margin dip(16)
                    )
                }

                button {
                    connect(
                            START to START of ConstraintSet.PARENT_ID margin dip(16),
                            END to END of ConstraintSet.PARENT_ID margin dip(16),
                            TOP to BOTTOM of webContainer,
                            BOTTOM to BOTTOM of ConstraintSet.PARENT_ID margin dip(16)
                    )
                }
            }
        }
    }
}

// Hides the loading spinner once the page has loaded
private class ProgressWebViewClient(private val bar: ProgressBar) : WebViewClient() {
    /**
     * Hides the bar before calling super, so the spinner disappears even if the base
     * implementation does nothing further.
     */
    override fun onPageFinished(view: WebView, url: String?) {
        bar.visibility = View.GONE
        super.onPageFinished(view, url)
    }
}
