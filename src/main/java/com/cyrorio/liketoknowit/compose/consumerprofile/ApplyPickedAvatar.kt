package com.cyrorio.liketoknowit.compose.consumerprofile

import android.graphics.Bitmap
import android.net.Uri

import com.fullstory.FS

/**
 * Hands a decoded avatar bitmap to the crop step, or cancels the crop when decoding failed.
 */
internal fun ConsumerEditProfileVM.applyPickedAvatar(uri: Uri, bmp: Bitmap?) {
    // Use the bitmap only if the crop step is still showing this uri; otherwise recycle it.
    if (step.value == ConsumerEditProfileStep.CropAvatar && pendingAvatarUri.value == uri) {
        // A null bitmap means decoding failed, so the crop is cancelled.
        if (bmp != null) {
            pendingAvatarBitmap.value = bmp
        } else {
            cancelAvatarCrop()
        }
    } else {
        // A stale result for a different uri or step is recycled instead of shown.
        bmp?.let { FS.bitmap_recycle(it) }
    }
}
