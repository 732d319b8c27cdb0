/*
 * Passes the change straight to UserRepository.updateEmail; the view model keeps no state, and the
 * callback receives the repository's UpdateEmailResponse.
 */
package com.cyrorio.liketoknowit.account.ui.viewmodels

import androidx.lifecycle.ViewModel
import com.cyrorio.liketoknowit.account.UserRepository
import models.UpdateEmailResponse
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/** Changes the e-mail of the signed-in user. */
class UpdateEmailViewModel : ViewModel(), KoinComponent {

    private val userRepository: UserRepository by inject()

    fun updateEmail(email: String, callBack: (UpdateEmailResponse) -> Unit) {
        userRepository.updateEmail(email, callBack)
    }
}
