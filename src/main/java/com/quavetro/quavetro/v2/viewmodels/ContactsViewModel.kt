/*
 * Builds the sectioned contacts list and posts it through the contacts LiveData. loadContacts
 * first needs the stored profile for the followers entry. It then fetches contacts with the stored
 * token and combines fixed headers, a short public list and letter-grouped sections into one
 * Success. Each failure branch shown posts an Error with code 0 instead.
 */
package com.quavetro.quavetro.v2.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.quavetro.quavetro.R
import com.quavetro.quavetro.v2.data.SectionModel
import com.quavetro.quavetro.v2.data.model.Profile
import com.quavetro.quavetro.v2.data.types.SpecialItem
import com.quavetro.quavetro.v2.net.api.UserApi
import com.quavetro.quavetro.v2.net.rbound.Resource
import com.quavetro.quavetro.v2.net.rbound.request
import com.quavetro.quavetro.v2.storage.adapters.ProfileAdapter
import com.quavetro.quavetro.v2.storage.adapters.TokenAdapter

class ContactsViewModel(
    private val api: UserApi,
    private val tokenData: TokenAdapter,
    val profileData: ProfileAdapter
) : ViewModel() {
    /**
     * Each entry in the list is a header, the special followers item, or a profile item.
     */
    val contacts = MutableLiveData<Resource<List<SectionModel<Profile>>>>()

    fun loadContacts() = contacts.apply {
        // Loading is posted first, then the contacts or an error.
        request {
            postValue(Resource.Loading(true))

            // Without a stored profile there is no photo for the followers entry, so loading stops
            // with an Error.
            val profile = profileData.load() ?: run {
                postValue(Resource.Error(0, Exception("Failed to obtain profile data")))

                return@request
            }

            val publicHeader: SectionModel<Profile> = SectionModel.HeaderModel(
                R.string.public_message
            )

            val myFollowers: SectionModel<Profile> = SectionModel.SpecialModel(
                profile.photoUrl,
                R.string.my_followers,
                SpecialItem.MY_FOLLOWERS.id
            )

            val directMessagesHeader: SectionModel<Profile> = SectionModel.HeaderModel(
                R.string.direct_message
            )

            fetchContacts().let {
                // An unsuccessful status and a missing body or collection both post the same
                // "Connection problems" Error.
                if (it.isSuccessful) {
                    // Entries without an id are dropped, and the rest are copied into Profile
                    // objects.
                    it.body()?.collection?.filter { profile ->
                        profile.id != null
                    }?.map { profile ->
                        Profile(
                            profile.id!!,
                            profile.name!!,
                            profile.followed,
                            profile.photoUrl,
                            profile.verified
                        )
                    }?.let { profiles ->
                        val groupedContacts = profiles.groupBy { data ->
                            data.name[0]
                        }.map { grouping ->
                            val letter = grouping.key

                            // Each first-letter group becomes a letter header followed by its
                            // items. groupBy keeps first-appearance order, so Ann, Bob, Amy yields
                            // A, Ann, Amy, B, Bob rather than a sorted list.
                            listOf<SectionModel<Profile>>(
                                SectionModel.HeaderModel(letter.toString())
                            ).plus(
                                grouping.value.map { data ->
                                    SectionModel.ItemModel(data)
                                }
                            )
                        }.flatten()

                        // The first three contacts in server order also appear here, so they are
                        // shown twice: here and in their letter group.
                        val publicUsers = profiles.take(3).map { profile ->
                            SectionModel.ItemModel(profile)
                        }

                        // The final order is the public header, the followers entry, the
                        // direct-message header, the three public users, then the letter groups.
                        // hasMore is false.
                        postValue(
                            Resource.Success(
                                listOf(
                                    publicHeader,
                                    myFollowers,
                                    directMessagesHeader
                                ).plus(publicUsers).plus(groupedContacts),
                                false
                            )
                        )
                    } ?: postValue(Resource.Error(0, Exception("Connection problems")))
                } else
                    postValue(Resource.Error(0, Exception("Connection problems")))
            }
        }
    }

    /**
     * execute() blocks the coroutine's thread. An exception it throws is posted as an Error by
     * request.
     */
    private suspend fun fetchContacts() =
        api.contacts(tokenData.get()).execute()
}
