/*
 * Wraps the user endpoints of UserApi, and most calls authenticate with the value held by
 * TokenAdapter. Retrofit responses are turned into Resource values and posted through LiveData.
 * getProfile, register, verifyPhone and verifyCode all share the single profileLiveData, so
 * observers of one also see the others' results, and verifyPhone depends on a profile already
 * posted there. Successful profile responses go through saveSession, which stores the profile and
 * auth token and then sends any pending instance-id token through sendIidToken. The block, follow,
 * list and token methods return raw Retrofit responses synchronously, and the *Profile variants
 * wrap those results in fresh LiveData.
 */
package com.quavetro.quavetro.v2.storage.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.quavetro.quavetro.v2.data.model.IIDHolder
import com.quavetro.quavetro.v2.data.model.NotificationSettings
import com.quavetro.quavetro.v2.data.model.PrivacySettings
import com.quavetro.quavetro.v2.data.model.Profile
import com.quavetro.quavetro.v2.data.model.requests.PhoneVerifyRequest
import com.quavetro.quavetro.v2.data.model.requests.SignUpRequest
import com.quavetro.quavetro.v2.data.model.requests.TokenRequest
import com.quavetro.quavetro.v2.data.types.FollowType
import com.quavetro.quavetro.v2.extensions.Logger
import com.quavetro.quavetro.v2.net.api.UserApi
import com.quavetro.quavetro.v2.net.rbound.Response
import com.quavetro.quavetro.v2.net.rbound.Resource
import com.quavetro.quavetro.v2.net.rbound.exceptions.EmptyResourceException
import com.quavetro.quavetro.v2.net.rbound.request
import com.quavetro.quavetro.v2.storage.adapters.IidTokenAdapter
import com.quavetro.quavetro.v2.storage.adapters.ProfileAdapter
import com.quavetro.quavetro.v2.storage.adapters.TokenAdapter

/**
 * profileData and instanceIdData are public, so other code can read the cached profile and the
 * instance-id holder that saveSession and sendIidToken keep up to date.
 */
class UserRepository(
	private val api: UserApi,
	private val token: TokenAdapter,
	val profileData: ProfileAdapter,
	val instanceIdData: IidTokenAdapter
) {

	/**
	 * getProfile, register, verifyPhone and verifyCode each return this same object, and
	 * verifyPhone reads its current value, so a result from one flow reaches observers of all of
	 * them.
	 */
	val profileLiveData = MutableLiveData<Resource<Profile>>()


	fun getProfile(): LiveData<Resource<Profile>> {
		// A cached profile, if any, is posted first so observers get something before the network
		// call finishes, and the network result then replaces it.
		profileData.load()?.let { profileLiveData.postValue(Resource.Success(it)) }
		profileLiveData.request {
			val response = requestProfile()
			// The item is taken only from a successful response that has a body item, so a 200
			// with no item and a 404 both end up as an Error below.
			val item = if (response?.isSuccessful == true) response.body()?.item else null
			val resource: Resource<Profile> =
				if (item != null) Resource.Success(item, false)
				else Resource.Error(response?.code() ?: 0)
			// saveSession runs before posting, so the profile and token are already stored by the
			// time observers see the Success.
			if (resource is Resource.Success) saveSession(resource.data)
			profileLiveData.postValue(resource)
		}
		return profileLiveData
	}


	//region <get profile>
	private fun requestProfile() = api.profile(token.get()).execute()
	//endregion


	fun getPrivacySettings(): LiveData<Resource<PrivacySettings>> {
		// Each call gets its own new LiveData, unlike getProfile, so observers see only this
		// request's result.
		return MutableLiveData<Resource<PrivacySettings>>().apply {
			request {
				val response = requestPrivacySettings()
				val item = if (response?.isSuccessful == true) response.body()?.item else null
				postValue(
					if (item != null) Resource.Success(item, false)
					else Resource.Error(response?.code() ?: 0)
				)
			}
		}
	}


	//region <get privacy settings>
	private fun requestPrivacySettings() = api.requestPrivacySettings(token.get()).execute()
	//endregion


	fun getNotificationSettings(): LiveData<Resource<NotificationSettings>> {
		return MutableLiveData<Resource<NotificationSettings>>().apply {
			request {
				val response = requestNotificationSettings()
				val item = if (response?.isSuccessful == true) response.body()?.item else null
				postValue(
					if (item != null) Resource.Success(item, false)
					else Resource.Error(response?.code() ?: 0)
				)
			}
		}
	}


	//region <get notification settings>
	private fun requestNotificationSettings() = api.requestNotificationSettings(token.get()).execute()
	//endregion


	fun updatePrivacySettings(settings: PrivacySettings): LiveData<Resource<PrivacySettings>> {
		// The settings the server sends back are posted, not the settings passed in.
		return MutableLiveData<Resource<PrivacySettings>>().apply {
			request {
				val response = requestPrivacySettingsUpdate(settings)
				val item = if (response?.isSuccessful == true) response.body()?.item else null
				postValue(
					if (item != null) Resource.Success(item, false)
					else Resource.Error(response?.code() ?: 0)
				)
			}
		}
	}


	//region <update privacy settings>
	private fun requestPrivacySettingsUpdate(settings: PrivacySettings) =
		api.requestPrivacySettings(token.get(), settings).execute()
	//endregion


	fun updateNotificationSettings(settings: NotificationSettings):
			LiveData<Resource<NotificationSettings>> {
		// On failure the passed settings are not posted back, and observers get only an Error
		// carrying the code.
		return MutableLiveData<Resource<NotificationSettings>>().apply {
			request {
				val response = requestNotificationSettingsUpdate(settings)
				val item = if (response?.isSuccessful == true) response.body()?.item else null
				postValue(
					if (item != null) Resource.Success(item, false)
					else Resource.Error(response?.code() ?: 0)
				)
			}
		}
	}


	//region <update notification settings>
	private fun requestNotificationSettingsUpdate(
		settings: NotificationSettings
	) = api.requestNotificationSettings(token.get(), settings).execute()
	//endregion


	fun getUser(userId: String): LiveData<Resource<Profile>> {
		return MutableLiveData<Resource<Profile>>().apply {
			request {
				val response = requestUser(userId)
				val item = if (response?.isSuccessful == true) response.body()?.item else null
				val resource: Resource<Profile> =
					if (item != null) Resource.Success(item, false)
					else Resource.Error(response?.code() ?: 0)
				// The result goes through saveSession like the own profile, and saveSession
				// changes nothing unless the returned profile carries an authToken.
				if (resource is Resource.Success) saveSession(resource.data)
				postValue(resource)
			}
		}
	}


	//region <get user profile>
	private fun requestUser(userId: String) = api.user(token.get(), userId).execute()
	//endregion


	//region <register>
	private fun requestRegister(request: SignUpRequest) = api.register(request).execute()
	//endregion


	fun register(request: SignUpRequest): LiveData<Resource<Profile>> {
		// Results are posted into the shared profileLiveData, so a screen already observing
		// getProfile also receives the registration result.
		return profileLiveData.apply {
			request {
				val response = requestRegister(request)
				val item = if (response?.isSuccessful == true) response.body()?.item else null
				val resource: Resource<Profile> =
					if (item != null) Resource.Success(item, false)
					else Resource.Error(response?.code() ?: 0)
				if (resource is Resource.Success) saveSession(resource.data)
				postValue(resource)
			}
		}
	}


	//region <phone verification>
	private fun requestVerifyPhone(phoneNumber: String) = api.verify(
		token.get(),
		PhoneVerifyRequest(phoneNumber)
	).execute()
	//endregion


	fun verifyPhone(phoneNumber: String): LiveData<Resource<Profile>> {
		return profileLiveData.apply {
			request {
				val response = requestVerifyPhone(phoneNumber)
				// on success the profile already held is posted again
				val resource: Resource<Profile>? =
					if (response != null && !response.isSuccessful) Resource.Error(response.code())
					else (profileLiveData.value as? Resource.Success)?.copy()
				// A successful or missing response reposts the profile already held, as a new
				// Resource so that mapFiltered passes it, without reading the body. If no profile is
				// held yet, an Error with EmptyResourceException is posted instead.
				postValue(resource ?: Resource.Error(exception = EmptyResourceException()))
			}
		}
	}


	//region <code verification>
	private fun requestVerifyCode(pinCode: String) = api.verifyCode(token.get(), pinCode).execute()
	//endregion


	fun verifyCode(pinCode: String): LiveData<Resource<Profile>> {
		// Like register, the result lands in the shared profileLiveData, and a Success here
		// replaces the profile that verifyPhone reposts.
		return profileLiveData.apply {
			request {
				val response = requestVerifyCode(pinCode)
				val item = if (response?.isSuccessful == true) response.body()?.item else null
				val resource: Resource<Profile> =
					if (item != null) Resource.Success(item, false)
					else Resource.Error(response?.code() ?: 0)
				if (resource is Resource.Success) saveSession(resource.data)
				postValue(resource)
			}
		}
	}


	private fun saveSession(profile: Profile) {
		// Nothing happens when the profile has no authToken, so such profiles never overwrite the
		// stored profile or token.
		val authToken = profile.authToken
		if (authToken != null) {
			profileData.set(profile)
			token.set(authToken)
			Logger.log("iidToken status = ${instanceIdData.load()}")
			// A null holder gives null == false, which is false, so nothing is sent when no
			// instance-id token was ever stored, and only a holder with transmited false triggers
			// a send.
			if (instanceIdData.load()?.transmited == false) {
				// sendIidToken executes synchronously, so saveSession returns only after that call
				// completes.
				sendIidToken(instanceIdData.load()?.iidToken ?: "")
			}
		}
	}

	//region <block>
	fun blockUser(profileId: String): retrofit2.Response<Void> {
		// execute() blocks the calling thread until the response arrives, and the raw Retrofit
		// Response is returned unwrapped for the caller to check.
		return api.block(token.get(), profileId).execute()
	}
	//endregion

	//region <block>
	fun blockUserById(profileId: String):  retrofit2.Response<Void> {
		return api.block(token.get(), profileId).execute()
	}
	//endregion

	//region <unblock>
	fun unblockUser(profileId: String): retrofit2.Response<Void> {
		return api.unblock(token.get(), profileId).execute()
	}
	//endregion

	//region <follow>
	fun followUser(userId: String): retrofit2.Response<Void> {
		return api.follow(token.get(), userId).execute()
	}
	//endregion

	//region <unfollow>
	fun unfollowUser(userId: String): retrofit2.Response<Void> {
		return api.unfollow(token.get(), userId).execute()
	}
	//endregion


	fun getBlockedUsers(userId: String): retrofit2.Response<Response<Profile>> {
		return api.blockedUsers(token.get(),userId).execute()
	}


	//region <follow list by type>
	fun fetchFollowList(type: FollowType, userId: String): retrofit2.Response<Response<Profile>> {
		// The when covers both FollowType values to pick the call, which is then executed once.
		return when(type) {
			FollowType.FOLLOWED -> api.followed(token.get(), userId)
			FollowType.FOLLOWING -> api.following(token.get(), userId)
		}.execute()
	}
	//endregion

	//region <block>
	fun blockProfile(profile: Profile): LiveData<Resource<Profile>> {
		return MutableLiveData<Resource<Profile>>().apply {
			request {
				// blockUserById runs synchronously inside request, and on success the unchanged
				// profile is posted back.
				val response = blockUserById(profile.id)
				val resource: Resource<Profile> =
					if (!response.isSuccessful) Resource.Error(response.code())
					else Resource.Success(profile)
				postValue(resource)
			}
		}
	}
	//endregion

	//region <follow>
	fun	followProfile(profile: Profile): LiveData<Resource<Profile>> {
		return MutableLiveData<Resource<Profile>>().apply {
			request {
				val response = followUser(profile.id)
				var resource: Resource<Profile> =
					if (!response.isSuccessful) Resource.Error(response.code())
					else Resource.Success(profile)
				if (resource is Resource.Success) {
					// Only the success branch is rewritten, and it marks the returned copy as
					// followed; a failure such as code 403 posts Error(403) and no profile.
					resource = Resource.Success(resource.data.copy(followed = true))
				}
				postValue(resource)
			}
		}
	}
	//endregion

	//region <unfollow>
	fun	unfollowProfile(profile: Profile): LiveData<Resource<Profile>> {
		return MutableLiveData<Resource<Profile>>().apply {
			request {
				val response = unfollowUser(profile.id)
				var resource: Resource<Profile> =
					if (!response.isSuccessful) Resource.Error(response.code())
					else Resource.Success(profile)
				if (resource is Resource.Success) {
					// Mirrors followProfile, except that the success copy has followed set to
					// false.
					resource = Resource.Success(resource.data.copy(followed = false))
				}
				postValue(resource)
			}
		}
	}
	//endregion

	//region <report>
	fun reportProfile(profile: Profile): LiveData<Resource<Profile>> {
		return MutableLiveData<Resource<Profile>>().apply {
			request {
				val response = blockUser(profile.id)
				val resource: Resource<Profile> =
					if (!response.isSuccessful) Resource.Error(response.code())
					else Resource.Success(profile)
				postValue(resource)
			}
		}
	}

	//endregion

	//region <idToken>
	fun sendIidToken(instanceIdToken: String): retrofit2.Response<Response<Profile>> {
		// The holder is saved as not transmitted before the call, so if the request fails or
		// throws, transmited stays false and the next saveSession tries again.
		instanceIdData.set(IIDHolder(instanceIdToken, transmited = false))
		// The token is sent with a fixed prefix, while the stored holder keeps it without one.
		return api.iidToken(token.get(), TokenRequest("5a$instanceIdToken")).execute().also {
			if (it.isSuccessful) {
				// Only a successful response flips transmited to true, and the response is
				// returned either way.
				instanceIdData.set(IIDHolder(instanceIdToken, transmited = true))
				Logger.log("sending iidToken: success")
			}
		}
	}
	//endregion

}
