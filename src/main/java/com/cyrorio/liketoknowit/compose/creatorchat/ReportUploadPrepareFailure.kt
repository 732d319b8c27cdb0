/*
 * Passes the fixed upload-preparation error text to the caller's callback.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

internal fun reportUploadPrepareFailure(onFailure: (String) -> Unit) {
    onFailure("Unable to prepare image upload")
}
