/*
 * Builds a bottom overlay bar with a clap counter at the top left, a bookmark toggle at the top
 * right and a chat button centred between them, and shows a Message's state on it. createView has
 * to run first, inside a _ConstraintLayout, because it assigns the lateinit views that every other
 * method reads. Tapping claps or bookmark hides that control, shows its spinner and fires the
 * matching action. The control stays hidden until updateCounters or updateBookmark runs again. A
 * chat tap fires onChat directly, with no spinner.
 */
package com.quavetro.quavetro.v2.controllers

import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.core.content.ContextCompat
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.core.action.ActionProvider
import com.quavetro.quavetro.v2.data.model.Message
import com.quavetro.quavetro.v2.extensions.IconSpec
import com.quavetro.quavetro.v2.extensions.applyIconDrawable
import com.quavetro.quavetro.v2.extensions.applyTextDrawable
import com.quavetro.quavetro.v2.extensions.hideViews
import com.quavetro.quavetro.v2.extensions.showViews
import com.quavetro.quavetro.v2.styles.boldNormalText
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class MessageActionBar {

    /**
     * Each control is paired with a progress view, and all of them are assigned only in
     * createView; touching any of them before that throws UninitializedPropertyAccessException.
     */
    private lateinit var claps: TextView
    private lateinit var clapsProgress: View
    private lateinit var bookmark: TextView
    private lateinit var bookmarkProgress: View
    private lateinit var showChat: ImageButton
    private lateinit var navigation: FrameLayout

    /**
     * These are invoked as functions, with no argument, by the click listeners built in
     * createView.
     */
    val onClapped by ActionProvider<Unit> {}
    val onBookmarked by ActionProvider<Unit> {}
    val onChat by ActionProvider<Unit> {}

    fun updateCounters(message: Message) {

        // Any positive count selects the saved art: votesCount 0 shows clap_none with text "0",
        // while 3 shows clap_saved with text "3".
        val icon = if (message.votesCount > 0) {
            IconSpec(R.drawable.clap_saved, 38, 38)
        } else {
            IconSpec(R.drawable.clap_none, 38, 38)
        }

        claps.applyTextDrawable(icon)
        claps.text = message.votesCount.toString()
        // On the owner's own message the counter stays GONE, so the owner can never tap it. The
        // spinner below is hidden in both cases, which ends any wait started by a tap.
        claps.visibility = if (!message.owner) {
            View.VISIBLE
        } else {
            View.GONE
        }
        clapsProgress.visibility = View.GONE
    }

    fun updateBookmark(message: Message) {

        val icon = if (message.bookmarked) {
            IconSpec(R.drawable.bookmark_saved, 38, 38)
        } else {
            IconSpec(R.drawable.bookmark_not_saved, 38, 38)
        }

        // Unlike claps, the bookmark gets only an icon and no text, and it is shown whether or not
        // the user owns the message.
        bookmark.applyIconDrawable(icon)
        bookmark.visibility = View.VISIBLE
        bookmarkProgress.visibility = View.GONE
    }

    fun showNavigation() {
        showViews(navigation)
    }

    fun hideNavigation() {
        hideViews(navigation)
    }

    /**
     * Declared as a member extension so it can use the receiver layout's Anko builders while still
     * assigning this class's fields.
     */
    fun _ConstraintLayout.createView() {
        frameLayout(){
            // A generated id is needed so that applyConstraintSet below can refer to this frame.
            id = View.generateViewId()
            elevation = 8f
            backgroundResource = R.drawable.bg_gradient_black_inv

            frameLayout() {

                clapsProgress = progressBar{
                    visibility = View.GONE
                }.lparams(dip(32), dip(32)) { gravity = Gravity.CENTER }

                claps = textView {
                    gravity = Gravity.CENTER
                    boldNormalText()
                    textColor = ContextCompat.getColor(context, R.color.white)
                    setShadowLayer(2f, 0f, 1f, ContextCompat.getColor(context, R.color.black))
                    // Swaps the count for a spinner until updateCounters runs. A GONE view takes no
                    // clicks, so repeated taps cannot fire meanwhile.
                    setOnClickListener {
                        clapsProgress.visibility = View.VISIBLE
                        claps.visibility = View.GONE
                        onClapped()
                    }

                }.applyTextDrawable(IconSpec(R.drawable.clap_none, 38, 38))
            }.lparams(wrapContent, wrapContent){
                // Sits at the top left, 8dp from the start edge and 8dp above the bar's bottom.
                gravity = Gravity.START or Gravity.TOP
                setMargins(dip(8), 0, 0, dip(8))
            }

            frameLayout() {

                bookmarkProgress = progressBar{
                    visibility = View.GONE
                }.lparams(dip(32), dip(32)) { gravity = Gravity.CENTER }

                bookmark = textView {
                    gravity = Gravity.CENTER
                    // Same swap as for claps: while the spinner shows, the hidden bookmark takes
                    // no further taps.
                    setOnClickListener {

                        bookmarkProgress.visibility = View.VISIBLE
                        bookmark.visibility = View.GONE
                        onBookmarked()

                    }

                }.applyIconDrawable(IconSpec(R.drawable.bookmark_not_saved, 38, 38))

            }.lparams(wrapContent, wrapContent){
                // Mirrors the clap frame at the top right, with an 8dp end margin.
                gravity = Gravity.END or Gravity.TOP
                setMargins(0, 0, dip(8), dip(8))
            }

            // A fixed 34dp square with no padding, so FIT_CENTER scales the chat icon to fill it.
            showChat = imageButton {
                id = View.generateViewId()
                // borderless ripple taken from the current theme
                val outValue = TypedValue()
                context.theme.resolveAttribute(R.attr.selectableItemBackgroundBorderless, outValue, true)
                backgroundResource = outValue.resourceId
                elevation = 8f
                scaleType = ImageView.ScaleType.FIT_CENTER
                setPadding(0,0,0,0)
                adjustViewBounds = true
                setOnClickListener {
                    onChat()
                }
                setImageResource(R.drawable.chat_show)

            }.lparams(dip(34), dip(34)){
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
            }

        }.lparams(matchParent, dip(48)).also {
            // Captures the outer 48dp frame, the one showNavigation and hideNavigation toggle, and
            // not the inner frames.
            navigation = it
        }

        applyConstraintSet {
            navigation {
                // Pins the bar to the parent's bottom edge, so it overlays the lower part of the
                // layout.
                connect(BOTTOM to BOTTOM of PARENT_ID)
            }
        }
    }
}
