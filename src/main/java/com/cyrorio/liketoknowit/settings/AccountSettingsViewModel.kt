/*
 * Loads account settings from the repository into the view model's shared result LiveData and
 * forwards setting changes to the repository. A successful load is also applied to the current
 * user. Each load attaches its source to result and detaches it on the first response.
 */
package com.cyrorio.liketoknowit.settings

import android.app.Application
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.app.RsViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class AccountSettingsViewModel(application: Application) : RsViewModel<AccountSettings>(application),
    KoinComponent {

    private val accountSettingsRepository: AccountSettingsRepository by inject()

    fun getAccountSettings(owner: LifecycleOwner) {
        updateAccountSettings(accountSettingsRepository.getAccountSettings(owner.lifecycleScope), true)
    }

    fun updateAccountSettings(setting: Any, runWhenDone: (String) -> Unit = { }) {
        accountSettingsRepository.updateAccountSettings(setting) { runWhenDone(it) }
    }

    private fun updateAccountSettings(
        apiSource: LiveData<ApiResponse<AccountSettings>?>,
        shouldUpdateFollowersStatistics: Boolean
    ) {
        result.addSource<ApiResponse<AccountSettings>?>(apiSource) { response ->
            result.removeSource(apiSource)
            response?.let {
                if (response.isSuccessful && null != response.data) {
                    User.currentUser?.update(response.data!!)
                }
            }
            // Null and unsuccessful responses are posted too, so observers also see failures.
            result.postValue(response)
        }
    }
}
