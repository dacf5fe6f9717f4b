/*
 * Gives the UI its account operations: sign-up, phone login, PIN check, profile and settings reads
 * and updates, and logout. Every method except logout forwards to UserRepository and returns that
 * LiveData passed through mapFiltered with an identity lambda, so the Resource element type stays
 * the same. Logout does not call the repository's network methods and instead clears stored state
 * directly.
 */
package com.quavetro.quavetro.v2.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.quavetro.quavetro.v2.data.model.NotificationSettings
import com.quavetro.quavetro.v2.data.model.PrivacySettings
import com.quavetro.quavetro.v2.data.model.Profile
import com.quavetro.quavetro.v2.data.model.requests.SignUpRequest
import com.quavetro.quavetro.v2.mapFiltered
import com.quavetro.quavetro.v2.net.rbound.Resource
import com.quavetro.quavetro.v2.storage.adapters.TokenAdapter
import com.quavetro.quavetro.v2.storage.repository.UserRepository

class AccountViewModel(
    private val repository: UserRepository,
    private val token: TokenAdapter
) : ViewModel() {

    fun updateNotificationSettings(settings: NotificationSettings): LiveData<Resource<NotificationSettings>> {
        return repository.updateNotificationSettings(settings = settings).mapFiltered { it }
    }

    fun updatePrivacySettings(settings: PrivacySettings): LiveData<Resource<PrivacySettings>> {
        return repository.updatePrivacySettings(settings = settings).mapFiltered { it }
    }

    fun signUp(request: SignUpRequest): LiveData<Resource<Profile>> {
        return repository.register(request = request).mapFiltered { it }
    }

    fun loginWithPhone(phoneNumber: String): LiveData<Resource<Profile>> {
        return repository.verifyPhone(phoneNumber).mapFiltered { it }
    }

    fun getCurrentProfile(): LiveData<Resource<Profile>> {
        // This is the only call in the class that passes true to mapFiltered; the other calls here
        // use its default.
        return repository.getProfile().mapFiltered(true) { it }
    }

    fun verifyPinCode(pinCode: String): LiveData<Resource<Profile>> {
        return repository.verifyCode(pinCode = pinCode).mapFiltered { it }
    }

    fun getNotificationSettings(): LiveData<Resource<NotificationSettings>> {
        return repository.getNotificationSettings().mapFiltered { it }

    }

    fun getPrivacySettings(): LiveData<Resource<PrivacySettings>> {
        return repository.getPrivacySettings().mapFiltered { it }
    }

    /**
     * The profile and the token are cleared by writing null. The instance id entry is then loaded
     * and written back. If load() finds nothing, the safe call gives null, so null is stored.
     */
    fun logout() {
        repository.profileData.set(value = null)
        token.set(value = null)
        // Keep the stored instance id but reset its flag
        repository.instanceIdData.apply {
            set(value = load()?.copy(transmited = false))
        }
    }
}
