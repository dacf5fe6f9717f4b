/*
 * Builds and fills the overlay shown along the bottom of a message item: a recipients line, a view
 * count, a clap count, a chat count and a bookmark icon. createLayout runs with an Anko constraint
 * layout as receiver. It creates these views, stores them in the lateinit fields and constrains
 * them to each other. It must run before bindMessage or release, or those fields are uninitialized
 * and throw. bindMessage then turns fields of a Message into visibility and text, and the shared
 * Moshi adapter serializes a message so it can be handed to the recipients screen.
 */
package com.quavetro.quavetro.v2.controllers

import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.activities.ShowRecipientsActivity
import com.quavetro.quavetro.v2.data.model.Message
import com.quavetro.quavetro.v2.extensions.IconSpec
import com.quavetro.quavetro.v2.extensions.hide
import com.quavetro.quavetro.v2.extensions.withIcon
import com.quavetro.quavetro.v2.extensions.withIconEnd
import com.quavetro.quavetro.v2.styles.BoldNormalP1Text
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.END
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.START
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textSizeDimen
import org.jetbrains.anko.textView
import org.koin.standalone.KoinComponent
import org.koin.standalone.get

class MessageItemViewHolder {

    // layout items and helpers
    lateinit var root: ViewGroup
    /**
     * Set only by createLayout; reading any of these before it has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var claps: TextView
    lateinit var chats: TextView
    lateinit var viewBy: TextView
    lateinit var sentTo: TextView
    lateinit var bookmarked: ImageView

    companion object : KoinComponent {
        /**
         * Built once on first use of the companion and shared by every holder; it obtains Moshi
         * from Koin, so Koin must be started before this is first touched.
         */
        val messageAdapter: JsonAdapter<Message> = get<Moshi>().adapter(Message::class.java)
    }

    /**
     * Visibility is decided in layers: the bookmark first, then an early return for
     * advertisements, then chats and claps by default, and finally owner or direct messages swap
     * claps for either the view count or the recipients line.
     */
    fun bindMessage(message: Message) {

        // at first hide all items - all items are now visible as dummy data
        hide(arrayOf(sentTo, viewBy, chats, claps))

        // helper translated strings
        val to = root.resources.getString(R.string.to)
        val other = root.resources.getString(R.string.other)
        val others = root.resources.getString(R.string.others)

        // show or hide bookmarked icon
        bookmarked.visibility = if (message.bookmarked) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // advertisements show no counters
        if (message.advertisment != null) return

        // even bookmarked, owner and direct no difference - show chats and claps
        chats.visibility = View.VISIBLE
        // Counts are shown as plain integers with no grouping, so 1500 chats appear as "1500".
        chats.text = message.chatsCount.toString()
        claps.visibility = View.VISIBLE
        claps.text = message.votesCount.toString()

        // Owner or direct messages never show claps; with no recipients they show views beside
        // chats, otherwise the recipients line replaces chats as well.
        if (message.owner || message.direct) {
            claps.visibility = View.GONE

            // A null list and an empty list are handled the same way.
            if (message.recipients == null || message.recipients.isEmpty()) {
                viewBy.text = message.unlocksCount.toString()
                viewBy.visibility = View.VISIBLE
            } else {
                sentTo.visibility = View.VISIBLE
                chats.visibility = View.GONE

                // generate text for the recipients
                val firstTwoNames = message.recipients.take(2).joinToString(prefix = "$to ", postfix = " ") { it.name }
                // The remainder counts everyone past the first two: 3 recipients give "+ 1" with
                // the singular word, 4 give "+ 2" with the plural, and 1 or 2 recipients add
                // nothing.
                val othersText: String = when {
                    message.recipients.size == 3 -> "+ ${message.recipients.size - 2} $other"
                    message.recipients.size > 3 -> "+ ${message.recipients.size - 2} $others"
                    else -> ""
                }

                // set text for recipients
                sentTo.text = "$firstTwoNames$othersText"

                // allow to interact with it - open recipients
                if (message.direct || message.owner) {
                    // The whole message is serialized to JSON and passed as the MESSAGE_ITEM
                    // extra, so the opened activity works from this snapshot of it.
                    sentTo.setOnClickListener {
                        val context = sentTo.context
                        context.startActivity(context.intentFor<ShowRecipientsActivity>("MESSAGE_ITEM" to messageAdapter.toJson(message)))
                    }
                }
            }
        }
    }

    /**
     * All five views are created before applyConstraintSet, because the constraints below refer to
     * one another by id.
     */
    fun _ConstraintLayout.createLayout() {
        root = this
        viewBy = textView {
            // Constraints connect views by id, so each child needs its own unique one.
            id = View.generateViewId()
            gravity = Gravity.CENTER
            BoldNormalP1Text(this)
            includeFontPadding = false
            textColorResource = R.color.white
            textSizeDimen = R.dimen.text_normalp1_size
            // A half-transparent black shadow behind the white text; the same shadow is repeated
            // on every counter.
            setShadowLayer(4.0f, 0f, 1.0f, Color.argb(0x80, 0, 0, 0))
            text = "..."
        }.withIcon(IconSpec(R.drawable.views, 28, 28))

        sentTo = textView {
            id = View.generateViewId()
            BoldNormalP1Text(this)
            includeFontPadding = false
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            textColorResource = R.color.white
            textSizeDimen = R.dimen.text_normalp1_size
            // A long recipient list is cut to one line ending in an ellipsis instead of wrapping.
            singleLine = true
            ellipsize = TextUtils.TruncateAt.END
            setShadowLayer(4.0f, 0f, 1.0f, Color.argb(0x80, 0, 0, 0))
            text = "..."
        }.withIconEnd(IconSpec(R.drawable.recent_chat, 28, 28))

        bookmarked = imageView {
            id = View.generateViewId()
            setImageResource(R.drawable.bookmarked)
        }.lparams(dip(28), dip(28))

        claps = textView {
            id = View.generateViewId()
            gravity = Gravity.CENTER
            BoldNormalP1Text(this)
            includeFontPadding = false
            textColorResource = R.color.white
            textSizeDimen = R.dimen.text_normalp1_size
            setShadowLayer(4.0f, 0f, 1.0f, Color.argb(0x80, 0, 0, 0))
            text = "..."
        }.withIcon(IconSpec(R.drawable.clap, 28, 28))

        chats = textView {
            id = View.generateViewId()
            gravity = Gravity.CENTER
            BoldNormalP1Text(this)
            includeFontPadding = false
            textColorResource = R.color.white
            textSizeDimen = R.dimen.text_normalp1_size
            leftPadding = dip(32)
            setShadowLayer(4.0f, 0f, 1.0f, Color.argb(0x80, 0, 0, 0))
            text = "..."
        }.withIcon(IconSpec(R.drawable.recent_chat, 28, 28))

        applyConstraintSet {
            // Anchored at the bottom start and kept 80dp from the end, leaving room at the end
            // where the bookmark icon sits; a bias of 0 keeps shorter text flush to the start.
            sentTo {
                connect(
                    START to START of PARENT_ID margin dip(8),
                    END to END of PARENT_ID margin dip(80),
                    BOTTOM to BOTTOM of PARENT_ID margin dip(4)
                )
                horizontalBias = 0.0f
            }

            // viewBy and claps point at each other's edges, and claps and chats likewise, forming
            // a row in that order along the bottom edge.
            viewBy {
                connect(
                    START to START of PARENT_ID margin dip(4),
                    END to START of claps margin dip(20),
                    BOTTOM to BOTTOM of PARENT_ID margin dip(4)
                )
            }

            claps {
                connect(
                    START to END of viewBy margin dip(4),
                    END to START of chats margin dip(20),
                    BOTTOM to BOTTOM of PARENT_ID margin dip(4)
                )
            }

            chats {
                connect(
                    START to END of claps margin dip(4),
                    BOTTOM to BOTTOM of PARENT_ID margin dip(4)
                )
            }

            // The bookmark icon is pinned alone to the bottom end corner, independent of the
            // counter row.
            bookmarked {
                connect(
                    END to END of PARENT_ID margin dip(4),
                    BOTTOM to BOTTOM of PARENT_ID margin dip(4)
                )
            }
        }
    }

    /**
     * Hides every view including the bookmark icon; the next bindMessage call sets the bookmark's
     * visibility itself before anything else.
     */
    fun release() {
        hide(arrayOf(claps, chats, viewBy, sentTo, bookmarked))
    }
}
