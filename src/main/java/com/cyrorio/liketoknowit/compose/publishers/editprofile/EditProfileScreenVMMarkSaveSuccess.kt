/*
 * Records a successful save and clears the saving flag.
 */
package com.cyrorio.liketoknowit.compose.publishers.editprofile

internal fun EditProfileScreenVM.markSaveSuccess() {
    saveResult = SaveResult.Success
    isSaving = false
}
