/*
 * Shows the followers or following list of a profile, chosen by the FOLLOWING_TYPE and PROFILE_ID
 * extras. The view model loads the list and runs searches and follow changes. FollowersController
 * renders the list and forwards back and search events. Follow and unfollow requests arrive as
 * intents: onNewIntent stores them and onResume acts on them. The intent is then cleared so that a
 * later resume does not repeat the action.
 */
package com.quavetro.quavetro.v2.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.quavetro.quavetro.v2.controllers.FollowersController
import com.quavetro.quavetro.v2.data.model.Profile
import com.quavetro.quavetro.v2.data.types.FollowType
import com.quavetro.quavetro.v2.extensions.log
import com.quavetro.quavetro.v2.net.rbound.Resource
import com.quavetro.quavetro.v2.storage.simpledata.ProfileData
import com.quavetro.quavetro.v2.viewmodels.FollowersViewModel
import org.jetbrains.anko.setContentView
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class FollowersActivity : AppCompatActivity() {

    private val followersViewModel by viewModel<FollowersViewModel>()

    private val profile by inject<ProfileData>()

    /**
     * Created along with the activity, so a back event from the controller closes it.
     */
    private val controller = FollowersController().apply {
        onBack.bind { finish() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If either extra is missing, the activity closes before any content is set.
        val type = getSerializableExtra<FollowType>("FOLLOWING_TYPE") ?: return finish()
        val id: String = getExtra<String>("PROFILE_ID") ?: return finish()

        controller.setContentView(this)

        controller.apply {
            // The second argument is true only when the listed profile has the same id as the one
            // held in ProfileData.
            controller.bindFollowType(type, id == profile.get()?.id)
            setSearchHandler { value ->
                value.log()
                followersViewModel.search(value)

                return@setSearchHandler true
            }
        }

        // Only successful results reach the list, and hasMore tells the controller whether more
        // can be loaded. Loading and error states are ignored.
        followersViewModel.loadFollowers(type, id).observe(this, Observer { resource ->
            when (resource) {
                is Resource.Success -> updateList(resource.data, resource.hasMore)
                else -> {}
            }
        })
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        this.intent = intent
    }

    override fun onResume() {
        super.onResume()
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {

        // Intents without extras or an action are cleared and ignored. Unknown actions are also
        // cleared below.
        if (intent == null || intent.extras == null || intent.action == null) {
            setIntent(null)
            return
        }

        when(intent.action) {
            "action.profile.follow" -> {
                val profileId: String? = getExtra<String>("PROFILE_ID")
                follow(profileId)
            }
            "action.profile.unfollow" -> {
                val profileId: String? = getExtra<String>("PROFILE_ID")
                unFollow(profileId)
            }
        }

        setIntent(null)
    }

    private fun follow(profileId: String?) {
        profileId?.let {
            followersViewModel.follow(profileId)
        }
    }

    private fun unFollow(profileId: String?) {
        profileId?.let {
            followersViewModel.unFollow(profileId)
        }
    }

    private fun updateList(profiles: List<Profile>, loadMore: Boolean) {
        controller.setProfiles(profiles, loadMore)
    }
}
