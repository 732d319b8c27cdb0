/*
 * Sends the edited profile to the server and, if that succeeds, moves on to the image upload. The
 * reply is decoded into a SingleProfileDelta and mapped to a PublisherProfile. processContributors
 * then receives that profile inside an UpdateProfileUploadAction. Any exception ends in
 * UpdateProfileErrorAction on the main dispatcher.
 */
package com.cyrorio.liketoknowit.compose.publishers.editprofile

import android.content.Context
import com.cyrorio.liketoknowit.publisher_flow.api.response.PublisherProfile
import com.cyrorio.liketoknowit.utilities.mappers.toPublisherProfile
import common.format
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import models.SingleProfileDelta
import models.UpdateProfileRequestBody
import timber.log.Timber

class UpdateProfileSaveAction(
    private val bgMimeType: String,
    private val avatarMimeType: String,
    private val currentProfile: PublisherProfile,
    private val vm: EditProfileScreenVM,
    private val id: String,
    private val context: Context
) : SuspendFn {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // Only the two mime types, the about-you text and the display name from currentProfile
            // go into the request.
            val body = UpdateProfileRequestBody(
                bgMimeType,
                avatarMimeType,
                currentProfile.aboutYou,
                currentProfile.displayName
            )

            val respBody = vm.api.profile.updateProfile(id, body, false)
            val delta = format.decodeFromString(SingleProfileDelta.serializer(), respBody)

            val updatedProfile = delta.profile.toPublisherProfile()
            // A null or empty id counts as a failure, so throwing here sends it down the same
            // catch path as network or decoding errors.
            if (updatedProfile.id.isNullOrEmpty()) {
                throw IllegalStateException("Empty profile returned from updateProfile")
            }

            vm.processContributors(
                UpdateProfileUploadAction(vm, context, updatedProfile, id)
            )

        } catch (e: Exception) {
            // The error action runs on the main dispatcher, so the view model fields are written
            // there and not on the caller's dispatcher.
            Timber.e(e, "updateProfile failed")

            withContext(
                Dispatchers.Main,
                UpdateProfileErrorAction(vm)
            )
        }
    }
}
