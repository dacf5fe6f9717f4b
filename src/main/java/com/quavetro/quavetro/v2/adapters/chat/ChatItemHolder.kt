/*
 * Fills one chat row from a ChatItem. Other users' messages get the author's name in bold before
 * the text. When the item carries an image, Glide loads it from an authenticated URL into the
 * attachment and the text is hidden. Clicks on the author header go to onItemClick, which
 * ChatAdapter points at its profile-opening handler.
 */
package com.quavetro.quavetro.v2.adapters.chat

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.quavetro.quavetro.v2.data.model.ChatItem
import com.quavetro.quavetro.v2.data.types.LayerType
import com.quavetro.quavetro.v2.net.AuthUrlFactory
import com.quavetro.quavetro.v2.net.LayerUrls

class ChatItemHolder(private val layout: ChatItemLayout,
                     root: View): RecyclerView.ViewHolder(root) {
    /**
     * One span instance is kept per holder and attached to each freshly built string on every
     * bind.
     */
    private val boldSpan = StyleSpan(Typeface.BOLD)

    var onItemClick: ((ChatItemHolder) -> Unit)? = null

    fun bind(item: ChatItem) {
        val name = if (item.owner)
            ""
        else
            "${item.author.name}:"
        val title = "$name ${item.content}"
        val content = SpannableStringBuilder(title)
        // Bold covers only the name prefix, so for an author called Ann the first four characters,
        // "Ann:", are bold while the space and the content stay regular.
        content.setSpan(boldSpan, 0, name.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        val attachment = layout.attachment
        val image = item.image
        if (image != null) {
            val path = LayerUrls.buildLayerUrl(item.chatMessageId, LayerType.CHAT.value)
            Glide.with(layout.image)
                    .asBitmap()
                    .load(AuthUrlFactory.toGlideUrl(path))
                    .apply(RequestOptions().override(image.imageWidth, image.imageHeight))
                    .into(layout.image)
        }
        attachment.visibility = if (image != null) View.VISIBLE else View.GONE
        layout.text.text = content
        // Text is hidden whenever the attachment shows, and the attachment shows only when the
        // item has an image, so a row displays either the image or the text, never both.
        layout.text.visibility = if (layout.attachment.visibility == View.VISIBLE)
            View.GONE
        else
            View.VISIBLE
        layout.avatar.bind(item.author)
        layout.avatar.root.visibility = View.GONE
        layout.avatar.onClicked.listen {
            onItemClick?.invoke(this)
        }
    }
}
