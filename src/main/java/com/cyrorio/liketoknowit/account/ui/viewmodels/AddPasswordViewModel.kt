package com.cyrorio.liketoknowit.account.ui.viewmodels

import android.app.Application
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.account.UserPasswordUpdater
import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager
import com.cyrorio.liketoknowit.api.ResponseDelta
import com.cyrorio.liketoknowit.app.RsViewModel
import kotlinx.coroutines.CoroutineScope

class AddPasswordViewModel(application: Application) : RsViewModel<ResponseDelta>(application) {

    fun savePassword(password: String, lifeCycleScope: CoroutineScope) {
        // Rebinds result to the caller's scope before any work starts.
        result.changeScope(lifeCycleScope)
        AmplitudeTrackingManager.logEvent("/onboard/force-password-create/submit")
        val userPasswordUpdater = UserPasswordUpdater(getApplication())
        val accessToken = User.currentUser?.authToken?.authorization
        if (accessToken != null) {
            // The observer detaches itself on the first emission, so each call forwards one
            // result; with no access token, no update is started and nothing arrives.
            val source = userPasswordUpdater.updatePassword(password, null)
            result.addSource(source) {
                result.removeSource(source)
                result.postValue(it)
            }
        }

    }
}
