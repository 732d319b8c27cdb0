/*
 * Registers a one-shot observer on the profile creation response and drives the rest of the save
 * from it. A failed response, or one without a profile, sets an error result and clears the saving
 * flag. A success stores the profile, clears the current profile id and adds the current user to
 * the contributor list when that user is found among the account users. Contributor processing,
 * image upload and finalizing then run in sequence on the IO scope, each step starting the next
 * through a callback.
 */
package com.cyrorio.liketoknowit.compose.publishers.editprofile

import android.content.Context

import androidx.lifecycle.Observer

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponsePublisherProfile
import com.cyrorio.liketoknowit.publisher_flow.module.PublisherFlowConfig
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData

import common.CoroutineScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Waits for the profile creation response once, then processes contributors,
// uploads images and finishes the save.
internal class ObserveProfileCreation(
    private val vm: EditProfileScreenVM,
    private val context: Context,
    private val liveData: MainThreadMediatorLiveData<ApiResponse<ApiResponsePublisherProfile>>,
) {
    /**
     * Returns as soon as the observer is registered; it does not suspend until a response arrives.
     */
    suspend operator fun invoke() {
        liveData.observeForever(object : Observer<ApiResponse<ApiResponsePublisherProfile>> {

            override fun onChanged(response: ApiResponse<ApiResponsePublisherProfile>) {
                // Removing the observer on the first emission means only one response is handled,
                // and observeForever ties it to no lifecycle that would remove it.
                liveData.removeObserver(this)

                if (!response.isSuccessful || response.data?.profile == null) {
                    vm.saveResult = SaveResult.Error(R.string.update_failed_please_try_again_later)
                    vm.isSaving   = false
                    return
                }

                // The non-null assertions hold because the check above returns when data or
                // profile is null.
                val profile = response.data!!.profile!!
                vm.profile = profile
                PublisherFlowConfig.currentProfileId = ""
                vm.updateCurrentProfileIfNeeded(profile)

                // The current user is added as a selected, non-removable contributor.
                val allContributors = vm.contributors.toMutableList().also { list ->
                    val userSelected = User.currentUser?.publisherId?.let { publisherId ->
                        vm.accountUsers.find { it.id == publisherId }
                    }
                    if (userSelected != null) list.add(ContributorItem(user = userSelected, isSelected = true, wasSelected = false))
                }

                CoroutineScope.ioScope.launch {
                    vm.processContributorsInternal(allContributors, profile.id) {
                        vm.uploadImages(context, profile) {
                            val id = profile.id
                            if (!id.isNullOrEmpty()) {
                                vm.finalizeSaveSuccess(id)
                            } else {
                                // With no id there is nothing to finalize, so success is reported
                                // directly, switching to Main because this block was launched on
                                // the IO scope.
                                withContext(Dispatchers.Main) {
                                    vm.saveResult = SaveResult.Success
                                    vm.isSaving   = false
                                }
                            }
                        }
                    }
                }
            }
        })
    }
}
