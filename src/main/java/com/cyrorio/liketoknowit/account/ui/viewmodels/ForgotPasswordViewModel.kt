/*
 * Two routes reach the same reset request: one attaches a ForgotPasswordHelper LiveData to result
 * and forwards its answer, the other calls UserRepository directly with a callback that receives
 * the server's envelope type.
 */
package com.cyrorio.liketoknowit.account.ui.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.cyrorio.liketoknowit.account.ForgotPasswordHelper
import com.cyrorio.liketoknowit.account.UserRepository
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.ResponseDelta
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import kotlinx.coroutines.CoroutineScope
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Sends the password reset e-mail. The sign-in screen reads the answer from [result]; the password
 * change screen gets it in a callback.
 */
class ForgotPasswordViewModel(application: Application) : AndroidViewModel(application), KoinComponent {

    private val userRepository: UserRepository by inject()

    val result: MainThreadMediatorLiveData<ApiResponse<ResponseDelta>> = MainThreadMediatorLiveData(viewModelScope)

    fun forgotPassword(email: String, lifeCycleScope: CoroutineScope) {
        result.changeScope(lifeCycleScope)
        val source = ForgotPasswordHelper(getApplication()).forgotPassword(email)
        result.addSource(source) {
            // The source is detached on its first value, so each call forwards one answer; calling
            // again while one is pending attaches a second source, and both answers are posted.
            result.removeSource(source)
            result.postValue(it)
        }
    }

    fun forgotPassword(email: String, callBack: (models.ApiResponse<String>) -> Unit) {
        userRepository.forgotPassword(email, callBack)
    }
}
