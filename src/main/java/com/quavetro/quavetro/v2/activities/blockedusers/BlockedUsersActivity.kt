/*
 * Shows the blocked profiles for the stored user through a BlockedUsersUi controller fed by
 * BlockedUserViewModel, and unblocks a profile when an intent asks for it. onCreate builds the
 * screen, sends search text to the view model and observes the blocked-users load; only Success
 * results reach the UI, other states are ignored. Intents from onNewIntent are stored, then
 * processed in onResume by handleIntent, which clears them so the action runs once.
 */
package com.quavetro.quavetro.v2.activities.blockedusers

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.quavetro.quavetro.v2.activities.getExtra
import com.quavetro.quavetro.v2.controllers.BlockedUsersUi
import com.quavetro.quavetro.v2.data.model.Profile
import com.quavetro.quavetro.v2.net.rbound.Resource
import com.quavetro.quavetro.v2.storage.simpledata.ProfileData
import com.quavetro.quavetro.v2.viewmodels.BlockedUserViewModel
import org.jetbrains.anko.setContentView
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

class BlockedUsersActivity : AppCompatActivity() {

    private val blockedUserViewModel: BlockedUserViewModel by viewModel()

    private val profile: ProfileData by inject()

    /**
     * Built when the activity is constructed, so the back handler is set before onCreate inflates
     * the controller.
     */
    private val blockedUsersController = BlockedUsersUi().apply {
        onBack { finish() }
    }

    private fun unblockProfile(id: String?) {
        id?.let {
            blockedUserViewModel.unblock(it)
        }
    }

    private fun showBlockedUsers(blockedUsers: List<Profile>, hasMore: Boolean) {
        blockedUsersController.setProfiles(blockedUsers, hasMore)
    }

    private fun handleIntent(intent: Intent?) {
        // An unblock needs both extras and an action; an intent missing either is dropped without
        // effect.
        if (intent?.extras != null && intent.action != null) {
            when (intent.action) {
                "action.profile.unblock" -> {
                    // The profile id is read from the activity's extras
                    unblockProfile(getExtra<String>("PROFILE_ID"))
                }
            }
        }
        // Cleared even when nothing matched, so a later onResume does not repeat an unblock.
        setIntent(null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        blockedUsersController.setContentView(this)
        blockedUsersController.setupScreen()
        blockedUsersController.setSearchCallback {
            blockedUserViewModel.search(it)
            true
        }

        // With no stored profile, an empty id is passed to the load.
        val id = profile.get()?.id ?: ""
        blockedUserViewModel.loadBlockedUsers(id).observe(this, Observer {
            when (it) {
                is Resource.Success -> {
                    showBlockedUsers(it.data, it.hasMore)
                }
                else -> {
                }
            }
        })
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Without replacing the intent here, getIntent in onResume would keep returning the launch
        // intent.
        setIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        handleIntent(getIntent())
    }
}
