package com.cyrorio.liketoknowit.compose.publishers.editprofile

import com.cyrorio.liketoknowit.R

// Reports a failed save and stops the saving state.
internal class SaveErrorHandler(private val vm: EditProfileScreenVM) {
    /**
     * Leaves displayNameError untouched; only saveResult and saving change.
     */
    suspend operator fun invoke() {
        vm.saveResult = SaveResult.Error(R.string.update_failed_please_try_again_later)
        vm.isSaving   = false
    }
}
