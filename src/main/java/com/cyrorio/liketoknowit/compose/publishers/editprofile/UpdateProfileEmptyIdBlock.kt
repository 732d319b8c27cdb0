/*
 * Finishes a profile save that has no id by marking it successful on the edit profile VM.
 */
package com.cyrorio.liketoknowit.compose.publishers.editprofile

import kotlinx.coroutines.CoroutineScope

/**
 * Run on the main thread when the save has no profile id to finalize with: the save is reported as
 * done without refetching the profile.
 */
class UpdateProfileEmptyIdBlock(
    private val vm: EditProfileScreenVM
) : SuspendFn {
    /**
     * The scope is not used.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        vm.markSaveSuccess()
    }
}
