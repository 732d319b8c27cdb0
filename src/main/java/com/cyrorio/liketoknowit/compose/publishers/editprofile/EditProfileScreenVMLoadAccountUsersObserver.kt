/*
 * Handles only the first emission of account users, then detaches itself and signals completion.
 */
package com.cyrorio.liketoknowit.compose.publishers.editprofile

import androidx.lifecycle.Observer
import com.cyrorio.liketoknowit.account.auth0.network.response.AccountUser
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData

/** [MainThreadMediatorLiveData.observeForever] holder for [EditProfileScreenVM.loadAccountUsers]. */
internal class EditProfileScreenVMLoadAccountUsersObserver(
    private val liveData: MainThreadMediatorLiveData<ApiResponse<List<AccountUser>>>,
    private val vm: EditProfileScreenVM,
    private val onLoaded: () -> Unit
) : Observer<ApiResponse<List<AccountUser>>> {
    override fun onChanged(response: ApiResponse<List<AccountUser>>) {
        // Removing itself first keeps later emissions from overwriting users or calling onLoaded
        // again.
        liveData.removeObserver(this)
        // A failed or empty list leaves accountUsers as it was, yet onLoaded still runs.
        if (response.isSuccessful && !response.data.isNullOrEmpty()) {
            vm.accountUsers = response.data
        }
        onLoaded()
    }
}
