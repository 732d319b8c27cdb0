/*
 * Completes a successful avatar upload: applies the refreshed URL when present, recycles and drops
 * the pending bitmap, clears upload state, refreshes the tab shell and reports success.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import com.fullstory.FS

internal fun ConsumerEditProfileVM.finishAvatarUpload(
    refreshedUrl: String?,
    onDone: (success: Boolean) -> Unit,
) {
    if (refreshedUrl != null) {
        avatarUrl.value = refreshedUrl
    }
    pendingAvatarUri.value = null
    pendingAvatarBitmap.value?.let { FS.bitmap_recycle(it) }
    pendingAvatarBitmap.value = null
    avatarUploadInProgress.value = false
    refreshTabShell(updatedAvatarUrl = refreshedUrl)
    onDone(true)
}
