/*
 * Completes a save: a non-null, non-empty profileId goes to finalizeSaveSuccess, while a null or
 * empty one runs UpdateProfileEmptyIdBlock on the main dispatcher.
 */
package com.cyrorio.liketoknowit.compose.publishers.editprofile

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateProfileEntryAction(
    private val vm: EditProfileScreenVM
) : SuspendFn0 {
    override suspend fun invoke() {
        val id = vm.profileId
        if (!id.isNullOrEmpty()) {
            vm.finalizeSaveSuccess(id)
        } else {
            withContext(Dispatchers.Main, UpdateProfileEmptyIdBlock(vm))
        }
    }
}
