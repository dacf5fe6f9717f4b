/*
 * Builds a profile header in code with Anko: an author name, four count-and-label pairs in a row
 * along the bottom, a settings icon and a notifications icon. createView must run first, because
 * it creates and assigns every lateinit view, and the constraint set at its end depends on all of
 * them existing. bindProfile then fills the name and counts. It also makes the following and
 * followers pairs open FollowersActivity for that profile. Taps on the two icons call trigger() on
 * onShowSettings and onShowNotifications, which callers observe instead of receiving the views.
 */
package com.quavetro.quavetro.v2.controllers

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.activities.FollowersActivity
import com.quavetro.quavetro.v2.core.action.ActionProvider
import com.quavetro.quavetro.v2.data.model.Profile
import com.quavetro.quavetro.v2.data.types.FollowType
import com.quavetro.quavetro.v2.styles.BoldBigCenteredText
import com.quavetro.quavetro.v2.styles.BoldSemiBigText2
import com.quavetro.quavetro.v2.styles.SemiBoldSmallCapsText
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.BOTTOM
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.END
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.START
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.padding
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textView

class DescriptionController {

    /**
     * Triggered from the settings icon's click listener in createView; the two providers are the
     * only outward signal for icon taps.
     */
    val onShowSettings by ActionProvider<Unit> { }
    val onShowNotifications by ActionProvider<Unit> { }

    /**
     * Assigned inside createView, so reading it before createView has run throws
     * UninitializedPropertyAccessException, as do the private views below.
     */
    lateinit var root: _ConstraintLayout
    private lateinit var authorName: TextView
    private lateinit var followingAmount: TextView
    private lateinit var followersAmount: TextView
    private lateinit var messagesAmount: TextView
    private lateinit var clapsAmount: TextView
    private lateinit var followingLabel: TextView
    private lateinit var followersLabel: TextView
    private lateinit var messagesLabel: TextView
    private lateinit var clapsLabel: TextView
    private lateinit var settingsButton: ImageView
    private lateinit var notificationsButton: ImageView


    /**
     * with(root) makes the passed ViewGroup the receiver, so constraintLayout {} adds the new
     * layout as a child of root and returns it. Calling this again re-points every field at the
     * newest views.
     */
    fun createView(root: ViewGroup): ConstraintLayout = with(root) {
        constraintLayout {
            // The qualified this is required because the parameter named root shadows the field; a
            // bare root here would name the parameter.
            this@DescriptionController.root = this

            padding = dip(16)
            minHeight = dip(233)
            settingsButton = imageView {
                // Every child gets a generated id because ConstraintSet and the lparams
                // constraints address views by id; a view left at NO_ID could not be constrained
                // or referenced as an anchor.
                id = View.generateViewId()
                setOnClickListener {
                    onShowSettings.trigger()
                }
                imageResource = R.drawable.ic_settings_wheel
            }.lparams(dip(32), dip(32))
            notificationsButton = imageView {
                id = View.generateViewId()
                adjustViewBounds = true
                setOnClickListener {
                    onShowNotifications.trigger()
                }
                imageResource = R.drawable.ic_iconfinder_icon
            }.lparams(dip(48), dip(48)) {
                topToTop = PARENT_ID
                endToEnd = PARENT_ID
            }
            authorName = textView {
                id = View.generateViewId()
                textColorResource = R.color.black
                // Placeholder text that bindProfile overwrites with the profile name; the amount
                // views stay empty until then.
                text = "Author name"
            }.apply(BoldBigCenteredText)

            followingAmount = textView {
                id = View.generateViewId()
                textColorResource = R.color.black
            }.apply(BoldSemiBigText2)
            followersAmount = textView {
                id = View.generateViewId()
                textColorResource = R.color.black
            }.apply(BoldSemiBigText2)

            messagesAmount = textView {
                id = View.generateViewId()
                textColorResource = R.color.black
            }.apply(BoldSemiBigText2)

            clapsAmount = textView {
                id = View.generateViewId()
                textColorResource = R.color.black
            }.apply(BoldSemiBigText2)

            followingLabel = textView {
                id = View.generateViewId()
                textColorResource = R.color.black
                textResource = R.string.following
            }.apply(SemiBoldSmallCapsText)

            followersLabel = textView {
                id = View.generateViewId()
                textColorResource = R.color.black
                textResource = R.string.followers
            }.apply(SemiBoldSmallCapsText)

            messagesLabel = textView {
                id = View.generateViewId()
                textColorResource = R.color.black
                textResource = R.string.messages
            }.apply(SemiBoldSmallCapsText)

            clapsLabel = textView {
                id = View.generateViewId()
                textColorResource = R.color.black
                textResource = R.string.claps
            }.apply(SemiBoldSmallCapsText)

            // Must come after every child is added, since the builder reads the current children
            // and refers to their ids; it then applies the result to this layout.
            applyConstraintSet {
                authorName {
                    centerHorizontally(authorName.id, PARENT_ID)
                    // The name's bottom sits 70dp above the parent's bottom, which leaves room for
                    // the label row and the amounts stacked on it.
                    connect(BOTTOM to BOTTOM of PARENT_ID margin dip(70))
                }
                // The four labels form a horizontal chain: each links its start and end to its
                // neighbours, and the ends attach 20dp inside the parent. The chain style that
                // counts is the one on the head, followingLabel; spread shares the free width
                // evenly between the labels.
                followingLabel {
                    connect(
                        BOTTOM to BOTTOM of PARENT_ID margin dip(11),
                        START to START of PARENT_ID margin dip(20),
                        END to START of followersLabel
                    )
                    horizontalChainStyle = ConstraintSet.CHAIN_SPREAD
                }
                followersLabel {
                    connect(
                        BOTTOM to BOTTOM of PARENT_ID margin dip(11),
                        START to END of followingLabel,
                        END to START of messagesLabel
                    )
                    horizontalChainStyle = ConstraintSet.CHAIN_SPREAD
                }
                messagesLabel {
                    connect(
                        BOTTOM to BOTTOM of PARENT_ID margin dip(11),
                        START to END of followersLabel,
                        END to START of clapsLabel
                    )
                    horizontalChainStyle = ConstraintSet.CHAIN_SPREAD
                }
                clapsLabel {
                    connect(
                        BOTTOM to BOTTOM of PARENT_ID margin dip(11),
                        START to END of messagesLabel,
                        END to END of PARENT_ID margin dip(20)
                    )
                    horizontalChainStyle = ConstraintSet.CHAIN_SPREAD
                }

                // Places each amount right above its label, centered on it
                val constrainToLabel = { upper: View, bottom: View ->
                    upper {
                        // dip is an extension on View and Context, so upper supplies the density
                        // here. Each amount's bottom sits 4dp above its label's top.
                        connect(BOTTOM to TOP of bottom margin upper.dip(4))
                        centerHorizontally(upper.id, bottom.id)
                    }
                }
                constrainToLabel(followingAmount, followingLabel)
                constrainToLabel(followersAmount, followersLabel)
                constrainToLabel(messagesAmount, messagesLabel)
                constrainToLabel(clapsAmount, clapsLabel)
            }
        }
    }

    /**
     * Needs createView to have run. Each call replaces the previous listeners, so taps always use
     * the latest profile.id. Only the following and followers pairs get listeners; messages and
     * claps stay unclickable.
     */
    fun bindProfile(profile: Profile) {
        val openFollowing = { v: View ->
            launchFollowList(v.context, FollowType.FOLLOWING, profile.id)
        }
        val openFollowers = { v: View ->
            launchFollowList(v.context, FollowType.FOLLOWED, profile.id)
        }
        // The amount and its label share one lambda, so a tap on either opens the same list.
        followingAmount.setOnClickListener(openFollowing)
        followersAmount.setOnClickListener(openFollowers)

        followingLabel.setOnClickListener(openFollowing)
        followersLabel.setOnClickListener(openFollowers)

        authorName.text = profile.name
        // The following count is filled from profile.followedCount, matching the
        // FollowType.FOLLOWING list that openFollowing opens.
        followingAmount.text = profile.followedCount.toString()
        messagesAmount.text = profile.messagesCount.toString()
        followersAmount.text = profile.followersCount.toString()
        clapsAmount.text = profile.clapsCount.toString()
    }

    /**
     * Anko puts both pairs into the Intent as extras, so FollowersActivity must read the same
     * "FOLLOWING_TYPE" and "PROFILE_ID" keys. The context comes from the tapped view.
     */
    private fun launchFollowList(context: Context, followType: FollowType, profileId: String) {
        context.startActivity<FollowersActivity>(
            "FOLLOWING_TYPE" to followType,
            "PROFILE_ID" to profileId
        )
    }
}
