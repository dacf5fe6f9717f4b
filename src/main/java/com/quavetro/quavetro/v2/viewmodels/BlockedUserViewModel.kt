/*
 * Holds the blocked-user list as one LiveData Resource and edits it in place. loadBlockedUsers
 * fills the list, unblock removes one profile after the server call, and search filters the list
 * by name. While a search is active, profiles keeps the unfiltered list so that clearing the query
 * can restore it.
 */
package com.quavetro.quavetro.v2.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quavetro.quavetro.v2.data.model.Profile
import com.quavetro.quavetro.v2.net.rbound.Resource
import com.quavetro.quavetro.v2.net.rbound.exceptions.EmptyResourceException
import com.quavetro.quavetro.v2.net.rbound.request
import com.quavetro.quavetro.v2.storage.repository.UserRepository
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BlockedUserViewModel(val userRepository: UserRepository) : ViewModel() {
    private val data by lazy {
        MutableLiveData<Resource<List<Profile>>>()
    }

    // Full list kept while a search is active
    private var profiles: List<Profile>? = null
    private var searchJob: Job? = null

    /**
     * Each call returns the same LiveData. A successful response with a null collection falls
     * through to Error, and a null response posts code 0.
     */
    fun loadBlockedUsers(userId: String) = data.apply {
        request {
            val response = userRepository.getBlockedUsers(userId)

            if (response?.isSuccessful == true) {
                response.body()?.collection?.let {
                    postValue(Resource.Success(it, response.body()?.hasMore == true))

                    return@request
                }
            }

            postValue(Resource.Error(response?.code() ?: 0))
        }
    }

    fun unblock(profileId: String) = data.request {
        val response = userRepository.unblockUser(profileId)

        // An unsuccessful response becomes an Error with its code. Otherwise the current value is
        // reused, and if there is none yet, an Error with code 0 is posted.
        var resource: Resource<List<Profile>> = when {
            response != null && !response.isSuccessful -> Resource.Error(response.code())
            else -> {
                data.value
            }
        } ?: Resource.Error(0, EmptyResourceException())

        if (resource is Resource.Success) {
            resource = removeProfile(resource, profileId)
            // The search's full list loses it too, so clearing a search does not bring it back.
            profiles = profiles?.filter { it.id != profileId }
        }

        data.postValue(resource)
    }

    fun search(query: String?) {
        // Only the first search after a reset skips the debounce delay.
        val firstSearch = profiles == null

        if (profiles == null) {
            profiles = (data.value as? Resource.Success<List<Profile>>)?.data
        }

        searchJob?.cancel()

        // Nothing is searched unless the list was a Success when searching began.
        val currentProfiles = profiles ?: return

        if (query.isNullOrEmpty()) {
            data.postValue(Resource.Success(currentProfiles))
            // Resetting this makes the next search take a fresh snapshot.
            profiles = null

            return
        }

        // Each call cancels the previous job, so during rapid typing only the last query is
        // posted. For example, "an" matches "Anna" case-insensitively.
        searchJob = GlobalScope.launch {
            // Debounce consecutive searches
            if (!firstSearch) delay(300)

            data.postValue(Resource.Success(
                currentProfiles.filter { it.name.contains(query, true) }
            ))
        }
    }

    /**
     * hasMore is kept, so paging state survives the removal.
     */
    private fun removeProfile(
        resource: Resource.Success<List<Profile>>,
        profileId: String
    ) = Resource.Success(
        (resource.data.filter { it.id != profileId }),
        resource.hasMore
    )
}
