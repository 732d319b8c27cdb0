/*
 * Both sign-in paths get a LiveData from UserRepository, and forward pipes its first value into
 * user, which the screen observes. The token path runs in the caller's scope, so cancelling that
 * scope during the delay skips the sign-in.
 */
package com.cyrorio.liketoknowit.account.ui.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.cyrorio.liketoknowit.account.AuthToken
import com.cyrorio.liketoknowit.account.UserRepository
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Signs a user in, with e-mail and password or with a token handed over (impersonation). The
 * result, the signed-in User or an error, arrives in [user].
 */
open class SignInViewModel(application: Application) : AndroidViewModel(application), KoinComponent {

    protected val userRepository: UserRepository by inject()

    /**
     * Shared by both paths; two logins pending at once each post their own answer here.
     */
    val user: MainThreadMediatorLiveData<ApiResponse<*>> = MainThreadMediatorLiveData(viewModelScope)

    fun doLogin(email: String, password: String, lifeCycleScope: CoroutineScope) {
        forward(userRepository.doLogin(email, password, lifeCycleScope))
    }

    /** Signs in with [authToken] after [delayMillis]. */
    fun doLogin(authToken: AuthToken, lifeCycleScope: CoroutineScope, delayMillis: Long) {
        lifeCycleScope.launch {
            // A zero or negative delay signs in at once; e.g. 1500 waits a second and a half
            // first.
            if (delayMillis > 0) delay(delayMillis)
            forward(userRepository.doLogin(authToken, lifeCycleScope))
        }
    }

    /** Forwards the first answer of [source] to [user]; no answer counts as an error. */
    private fun forward(source: LiveData<ApiResponse<*>?>) {
        user.addSource(source) {
            // Detached on the first value, so later emissions of that LiveData never reach user.
            user.removeSource(source)
            user.postValue(it ?: ApiResponse.error<Any>(null))
        }
    }
}
