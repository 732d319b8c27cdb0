/*
 * Base for repositories, adding helpers that turn an ApiError into a value posted on a
 * MainThreadMediatorLiveData. Codes 401 and 403 lead to a token refresh through the injected
 * UserRepository, and the refresh result is forwarded as the request's answer. Any other error is
 * posted as an error response. isLoggedInAndConnected gates calls on connectivity and a non-empty
 * authorization token.
 */
package com.cyrorio.liketoknowit.app

import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.account.UserRepository
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.error.ApiError
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import kotlinx.coroutines.CoroutineScope
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

open class AbstractRepository: KoinComponent {

    private val userRepository:UserRepository by inject()

    fun <T> onGeneralNetworkServiceError(resultSource: MainThreadMediatorLiveData<ApiResponse<T>>, apiError: ApiError?, lifeCycleScope: CoroutineScope) {
        if (isGeneralNetworkServiceError(apiError)) {
            val currentUser = User.getCurrentUser()
            val liveData:LiveData<*> = userRepository.refreshToken<T>(currentUser, lifeCycleScope)
            // The refresh source is removed on its first emission, so only one value is forwarded;
            // a null value becomes ApiResponse.error(null).
            resultSource.addSource(liveData) {
                resultSource.removeSource(liveData)
                @Suppress("UNCHECKED_CAST")
                resultSource.postValue((it as ApiResponse<T>?) ?: ApiResponse.error(null))
            }
        } else if (apiError != null) {
            // The ApiError itself is not passed on; when apiError is null nothing is posted.
            resultSource.postValue(ApiResponse.error(null))
        }
    }

    fun isGeneralNetworkServiceError(apiError: ApiError?): Boolean {
        // For example, code 401 or 403 gives true and 500 gives false.
        return apiError != null && (apiError.code == 401 || apiError.code == 403)
    }

    fun isLoggedInAndConnected(): Boolean {
        val currentUser = User.getCurrentUser()
        // Evaluated first, so user checks run only when online.
        return NetworkUtilities.isOnlineOrToast() &&
                currentUser != null &&
                currentUser.isLoggedIn &&
                currentUser.authToken != null &&
                currentUser.authToken?.authorization?.isNotEmpty() == true
    }

    fun <T> checkForGeneralNetworkServiceError(apiResponse: ApiResponse<T>?, resultSource: MainThreadMediatorLiveData<ApiResponse<T>>, lifeCycleScope: CoroutineScope) {
        // A null apiResponse gives a null apiError, which takes the else branch and posts
        // ApiResponse.error(null).
        val apiError = apiResponse?.getApiError()
        if (isGeneralNetworkServiceError(apiError)) {
            onGeneralNetworkServiceError(resultSource, apiError, lifeCycleScope)
        } else {
            resultSource.postValue(ApiResponse.error<T>(apiError))
        }
    }
}
