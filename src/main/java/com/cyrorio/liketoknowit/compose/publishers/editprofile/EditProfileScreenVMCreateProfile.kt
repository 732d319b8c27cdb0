/*
 * Runs the profile-creation body on the main thread, passing the caller's live data and context
 * through to createProfileBody.
 */
package com.cyrorio.liketoknowit.compose.publishers.editprofile

import android.content.Context
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponsePublisherProfile
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun EditProfileScreenVM.createProfile(
    createProfileLiveData: MainThreadMediatorLiveData<ApiResponse<ApiResponsePublisherProfile>>,
    context: Context
) {
    // Runs on Dispatchers.Main whatever the caller's dispatcher, and suspends until the body
    // returns.
    withContext(Dispatchers.Main) {
        createProfileBody(createProfileLiveData, context)
    }
}
