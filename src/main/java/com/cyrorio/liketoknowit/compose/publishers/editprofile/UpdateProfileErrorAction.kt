/*
 * Runs on the main dispatcher after a failed update: it stores SaveResult.Error with the
 * try-again-later string and sets isSaving to false.
 */
package com.cyrorio.liketoknowit.compose.publishers.editprofile

import com.cyrorio.liketoknowit.R
import kotlinx.coroutines.CoroutineScope

class UpdateProfileErrorAction(
    private val vm: EditProfileScreenVM
) : SuspendFn {
    override suspend fun invoke(scope: CoroutineScope) {
        vm.saveResult = (
            SaveResult.Error(R.string.update_failed_please_try_again_later)
        )
        vm.isSaving = false
    }
}
