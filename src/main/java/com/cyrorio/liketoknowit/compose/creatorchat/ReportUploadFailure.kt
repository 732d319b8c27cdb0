/*
 * Passes the fixed image-upload error text to the caller's callback.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

internal fun reportUploadFailure(onFailure: (String) -> Unit) {
    onFailure("Image upload failed")
}
