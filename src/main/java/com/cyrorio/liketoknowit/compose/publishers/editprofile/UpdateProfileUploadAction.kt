/*
 * Runs after a successful server update. It asks the view model to upload images for the returned
 * profile and passes an UpdateProfileRetryFinalizeAction, bound to the original id, as onDone.
 */
package com.cyrorio.liketoknowit.compose.publishers.editprofile

import android.content.Context
import com.cyrorio.liketoknowit.publisher_flow.api.response.PublisherProfile

class UpdateProfileUploadAction(
    private val vm: EditProfileScreenVM,
    private val context: Context,
    private val updatedProfile: PublisherProfile,
    private val id: String
) : SuspendFn0 {
    override suspend fun invoke() {
        vm.uploadImages(
            context = context,
            apiProfile = updatedProfile,
            onDone = UpdateProfileRetryFinalizeAction(vm, id)
        )
    }
}
