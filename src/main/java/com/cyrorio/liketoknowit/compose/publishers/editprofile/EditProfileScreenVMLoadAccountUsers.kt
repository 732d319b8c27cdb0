/*
 * Starts a one-shot observation of account users on the main thread; the observer stores a
 * non-empty successful result on the view model and then calls onLoaded.
 */
package com.cyrorio.liketoknowit.compose.publishers.editprofile

import com.cyrorio.liketoknowit.account.auth0.network.response.AccountUser
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Observes [liveData] on the main thread and fills [EditProfileScreenVM.accountUsers] from it. */
internal suspend fun EditProfileScreenVM.loadAccountUsers(
    liveData: MainThreadMediatorLiveData<ApiResponse<List<AccountUser>>>,
    onLoaded: () -> Unit
) {
    // LiveData requires observeForever to be called on the main thread, hence the switch.
    withContext(Dispatchers.Main) {
        observeAccountUsers(
            liveData = liveData,
            vm = this@loadAccountUsers,
            onLoaded = onLoaded
        )
    }
}
