package com.quavetro.quavetro.v2.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quavetro.quavetro.v2.data.model.Profile
import com.quavetro.quavetro.v2.net.rbound.Resource
import com.quavetro.quavetro.v2.observeOnce
import com.quavetro.quavetro.v2.storage.repository.UserRepository

class ProfileViewModel(
    private val repository: UserRepository
) : ViewModel() {

    /**
     * Created on first use. followProfile, fetchProfileById and unfollowProfile all pass this same
     * LiveData to observeOnce.
     */
    val data by lazy { MutableLiveData<Resource<Profile>>() }

    // Follow and unfollow hand the repository a copy with one follower more or less, so the copy
    // that comes back on success shows the counter as the server now has it.
    fun followProfile(user: Profile): LiveData<Resource<Profile>> {
        return repository.followProfile(profile = user.copy(followersCount = user.followersCount + 1)).observeOnce(data)
    }

    fun fetchProfileById(userId: String): LiveData<Resource<Profile>> {
        return repository.getUser(userId = userId).observeOnce(data)
    }

    fun unfollowProfile(user: Profile): LiveData<Resource<Profile>> {
        return repository.unfollowProfile(profile = user.copy(followersCount = user.followersCount - 1)).observeOnce(data)
    }

    /**
     * Whatever the repository returns is dropped, so callers get no success or failure signal.
     */
    fun reportProfile(profile: Profile) {
        repository.reportProfile(profile = profile)
    }

    fun blockProfile(profile: Profile) {
        repository.blockProfile(profile = profile)
    }

}
