/*
 * Registers a self-removing account-users observer on the live data; it must run on the main
 * thread, as loadAccountUsers arranges.
 */
package com.cyrorio.liketoknowit.compose.publishers.editprofile

import com.cyrorio.liketoknowit.account.auth0.network.response.AccountUser
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData

internal fun observeAccountUsers(
    liveData: MainThreadMediatorLiveData<ApiResponse<List<AccountUser>>>,
    vm: EditProfileScreenVM,
    onLoaded: () -> Unit
) {
    // observeForever ignores lifecycle, so only the observer's own removal detaches it.
    liveData.observeForever(
        EditProfileScreenVMLoadAccountUsersObserver(
            liveData = liveData,
            vm = vm,
            onLoaded = onLoaded
        )
    )
}
