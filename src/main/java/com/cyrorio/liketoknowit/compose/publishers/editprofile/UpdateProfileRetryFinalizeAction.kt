/*
 * Holds a finalizeSaveSuccess call for a fixed id, which UpdateProfileUploadAction passes to
 * uploadImages as onDone.
 */
package com.cyrorio.liketoknowit.compose.publishers.editprofile

class UpdateProfileRetryFinalizeAction(
    private val vm: EditProfileScreenVM,
    private val id: String
) : SuspendFn0 {
    override suspend fun invoke() {
        vm.finalizeSaveSuccess(id)
    }
}
