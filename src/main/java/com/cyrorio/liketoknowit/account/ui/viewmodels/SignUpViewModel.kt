/*
 * Starts a sign-up by asking userRepository to create the account, then relays that request's
 * result into the inherited user LiveData and hands it back for observing.
 */
package com.cyrorio.liketoknowit.account.ui.viewmodels

import android.app.Application
import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import kotlinx.coroutines.CoroutineScope

class SignUpViewModel(application: Application) : SignInViewModel(application)  {

    fun createUser(email: String, password: String, lifeCycleScope: CoroutineScope): MainThreadMediatorLiveData<ApiResponse<*>> {
        AmplitudeTrackingManager.signUpStart()
        val user = this.user
        val source = userRepository.createNewUser(email, password, lifeCycleScope)
        // Detaching on the first emission means one response is relayed per call, and each later
        // call attaches a fresh source.
        user.addSource(source) {
            user.removeSource(source)
            user.postValue(it)
        }
        return user
    }
}
