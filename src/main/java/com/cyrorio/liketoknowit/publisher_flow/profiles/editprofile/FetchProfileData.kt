/*
 * Loads a publisher profile by id on the fragment's lifecycle scope, decodes the JSON response
 * into a profile, stores it on the fragment and then shows it on the main thread. A null id ends
 * the coroutine before any request is made.
 */
package com.cyrorio.liketoknowit.publisher_flow.profiles.editprofile

import androidx.lifecycle.lifecycleScope
import com.cyrorio.liketoknowit.utilities.mappers.toPublisherProfile
import common.format
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import models.SingleProfileDelta
import timber.log.Timber

fun EditProfileFragment.fetchProfileData(deepLinkPublisherId: String?) {
    lifecycleScope.launch {
        try {
            val profileId = deepLinkPublisherId ?: return@launch

            val response = api.profile.fetchProfileById(profileId, false)
            val singleProfileResponseDTO = format.decodeFromString(SingleProfileDelta.serializer(), response)
            profile = singleProfileResponseDTO.profile.toPublisherProfile()
            originalProfile.copy(profile)

            withContext(Dispatchers.Main) {
                showData()
            }

        } catch (e: Exception) {
            // Any failure, including a decode error, is only logged at debug level, so the screen
            // keeps whatever it showed before.
            Timber.d("fetchProfile -> error: ${e.message}")
        }
    }
}
