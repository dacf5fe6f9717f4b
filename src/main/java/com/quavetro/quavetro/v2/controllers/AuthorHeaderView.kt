/*
 * Builds and fills a compact author header: a 24dp circular avatar with an optional follow badge
 * inside a 32dp frame, then a single-line, shadowed name. createView must run first, because it
 * assigns the lateinit view fields that bind, setAuthor and the private loaders read. bind sets
 * the tap action to open MainActivity for a profile, toggles the badge and hands the name and
 * avatar to shared helpers. setAuthor fills the same views without a profile and replaces the tap
 * action with an empty one.
 */
package com.quavetro.quavetro.v2.controllers

import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.activities.MainActivity
import com.quavetro.quavetro.v2.core.action.ActionProvider
import com.quavetro.quavetro.v2.data.model.Profile
import com.quavetro.quavetro.v2.extensions.IconSpec
import com.quavetro.quavetro.v2.extensions.rightDrawable
import com.quavetro.quavetro.v2.styles.BoldNormalP1Text
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.padding
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView

class AuthorHeaderView {
    /**
     * Holds the tap action. bind and setAuthor replace it through set, and the root's click
     * listener invokes it.
     */
    val onClicked by ActionProvider<Unit> { }

    lateinit var root: LinearLayout
    private lateinit var authorAvatar: ImageView
    lateinit var authorName: TextView
    private lateinit var followed: ImageView

    fun createView(root: ViewGroup) = with(root) {
        linearLayout {
            // The label is needed because inside this lambda a bare root names the ViewGroup
            // parameter, not this field.
            this@AuthorHeaderView.root = this
            id = View.generateViewId()
            gravity = Gravity.CENTER_VERTICAL

            frameLayout {
                imageView {
                    authorAvatar = this
                    id = View.generateViewId()
                    backgroundResource = R.drawable.bg_circle_white
                    padding = dip(2)
                    elevation = 8f
                }.lparams(width = dip(24), height = dip(24)) {
                    // 24dp plus a 4dp margin on each side fills the 32dp frame exactly.
                    margin = dip(4)
                }
                imageView {
                    elevation = 8f
                    // Stays hidden until bind sees a followed profile.
                    visibility = View.GONE
                    setImageResource(R.drawable.ic_follow_badge)
                    followed = this
                }.lparams(dip(16), dip(16)) {
                    // The 16dp badge sits in the frame's bottom-end corner and overlaps the
                    // avatar's edge.
                    gravity = Gravity.BOTTOM or Gravity.END
                }
            }.lparams(width = dip(32), height = dip(32))

            authorName = textView("author name") {
                BoldNormalP1Text.applyStyle(this)
                textColorResource = R.color.white
                ellipsize = TextUtils.TruncateAt.END
                singleLine = true
                includeFontPadding = false
                setShadowLayer(4f, 0f, 1f, Color.argb(128, 0, 0, 0))
            }
        }
    }

    fun bind(profile: Profile?, clickable: Boolean = true) {
        // profile is read only when the tap happens. With a null profile the action does nothing,
        // so a tap on an empty header is consumed silently.
        onClicked.set {
            root.context.apply {
                if (profile != null)
                    // The intent carries the profile id and the avatar's generated view id under
                    // PROFILE_ID and AVATAR_ID, along with a custom action string.
                    startActivity(intentFor<MainActivity>(
                            "PROFILE_ID" to profile.id,
                            "AVATAR_ID" to authorAvatar.id
                    ).setAction("action.view.profile"))
            }
        }
        // When false, a listener set by an earlier bind is removed, and taps reach the parent.
        if (clickable)
            root.setOnClickListener { onClicked() }
        else {
            root.setOnClickListener(null)
            // Passing a null listener alone leaves isClickable true, so the view would still
            // consume taps.
            root.isClickable = false
        }

        // Both a null profile and an unfollowed one hide the badge, so a reused header doesn't
        // keep an earlier badge.
        followed.visibility = if (profile != null && profile.followed) View.VISIBLE else View.GONE

        bindAuthorName(profile?.name, profile?.verified)

        loadAvatar(profile?.photoUrl)
    }

    fun setAuthor(photoUrl: String?, name: String?, verified: Boolean?) {
        onClicked.set { }
        bindAuthorName(name, verified)
        loadAvatar(photoUrl)
    }

    private fun loadAvatar(url: String?) {
        // A null URL falls back to a fixed remote image, so the previous author's picture is still
        // replaced.
        val avatarUrl = if (url == null)
            "https://www.google.pl/images/branding/googlelogo/2x/googlelogo_color_120x44dp.png"
        else url
        // The request is tied to root's lifecycle. circleCrop rounds the bitmap inside the white
        // circular background, and the 2dp padding shows as a ring.
        Glide.with(root)
                .asBitmap()
                .load(avatarUrl)
                .apply(RequestOptions().circleCrop())
                .into(authorAvatar)
    }

    private fun bindAuthorName(name: String?, verified: Boolean?) {
        // A null name clears the text rather than leaving the placeholder or an earlier name.
        authorName.text = name ?: ""
        // A null verified counts as false, and then null is passed so no badge icon is requested.
        authorName.rightDrawable(
                if (verified ?: false) IconSpec(R.drawable.verified_badge, width = 21, height = 21) else null
        )
    }
}
