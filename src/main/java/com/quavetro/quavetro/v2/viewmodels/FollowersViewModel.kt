package com.quavetro.quavetro.v2.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quavetro.quavetro.v2.data.model.Profile
import com.quavetro.quavetro.v2.data.types.FollowType
import com.quavetro.quavetro.v2.extensions.log
import com.quavetro.quavetro.v2.net.rbound.Resource
import com.quavetro.quavetro.v2.net.rbound.exceptions.EmptyResourceException
import com.quavetro.quavetro.v2.net.rbound.request
import com.quavetro.quavetro.v2.storage.repository.UserRepository
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FollowersViewModel(private val userRepository: UserRepository): ViewModel(){
	val repository get() = userRepository

	private val data by lazy { MutableLiveData<Resource<List<Profile>>>() }
	private var profiles : List<Profile>? = null
	private var searchJob: Job? = null

	fun loadFollowers(type: FollowType, userId: String): MutableLiveData<Resource<List<Profile>>> {
		data.request {
			val response = userRepository.fetchFollowList(type, userId)
			// Success is posted only when the response is successful and carries a collection. Every
			// other case falls through to the Error below, with 0 for a null response.
			if (response != null && response.isSuccessful()) {
				val collection = response.body()?.collection
				if (collection != null) {
					data.postValue(Resource.Success(
						collection,
						response.body()?.hasMore == true
					))
					return@request
				}
			}
			data.postValue(Resource.Error(response?.code() ?: 0))
		}
		return data
	}

	fun follow(profileId: String) = data.request{
		val response = userRepository.followUser(profileId)
		// A null response keeps the current list. If nothing has loaded yet, the result is an
		// EmptyResourceException error.
		val resource: Resource<List<Profile>>? = if (response != null && !response.isSuccessful()) {
			Resource.Error(response.code())
		} else {
			data.value
		}
		data.postValue(
			when (resource) {
				null -> Resource.Error(exception = EmptyResourceException())
				is Resource.Success -> updateFollowing(resource, profileId, true)
				else -> resource
			}
		)
	}

	fun unFollow(profileId: String) = data.request{
		val response = userRepository.unfollowUser(profileId)
		val resource: Resource<List<Profile>>? = if (response != null && !response.isSuccessful()) {
			Resource.Error(response.code())
		} else {
			data.value
		}
		data.postValue(
			when (resource) {
				null -> Resource.Error(exception = EmptyResourceException())
				is Resource.Success -> updateFollowing(resource, profileId, false)
				else -> resource
			}
		)
	}

	// Marks the profile with the given id as followed or not, keeping the rest of the list as it is
	private fun updateFollowing(
		resource: Resource.Success<List<Profile>>,
		profileId: String,
		following: Boolean
	): Resource.Success<List<Profile>> {
		// The search's full list gets the change too, so clearing a search keeps it
		profiles = profiles?.map { if (it.id == profileId) it.copy(followed = following) else it }
		val list = resource.data.map {
			if(it.id == profileId){
				it.copy(followed = following)
			}else{
				it
			}
		}
		return Resource.Success(list, resource.hasMore)
	}


	fun search(query: String?) {
		// Search filters a snapshot of the full list taken on the first query, not the last
		// filtered result. If no Success has loaded, nothing is posted.
		val firstSearch = profiles == null
		profiles = profiles ?: (data.value as? Resource.Success)?.data
		// Only the latest query may post a result.
		searchJob?.cancel()

		profiles?.apply {
			if (query.isNullOrEmpty()) {
				// An empty query restores the full list and drops the snapshot, so the next search
				// takes a fresh one.
				data.postValue(Resource.Success(this))
				profiles = null
			} else {
				searchJob = GlobalScope.launch {
					// debounce typing, except for the first search
					if(!firstSearch){
						delay(300)
					}
					log("wyszukuje")

					val filtered = filter { it.name.contains(query, true) }
					data.postValue(Resource.Success(filtered))
				}
			}
		}



	}

}
