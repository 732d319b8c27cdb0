/*
 * Ends an avatar upload, clearing its flag and reporting failure.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

internal fun ConsumerEditProfileVM.commitCroppedAvatarDone(
    onDone: (success: Boolean) -> Unit,
) {
    avatarUploadInProgress.value = false
    onDone(false)
}
