/*
 * Passes the change straight to UserRepository.updatePassword; no state is kept.
 */
package com.cyrorio.liketoknowit.account.ui.viewmodels

import androidx.lifecycle.ViewModel
import com.cyrorio.liketoknowit.account.UserRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/** Changes the password of the signed-in user. */
class UpdatePasswordViewModel : ViewModel(), KoinComponent {

    private val userRepository: UserRepository by inject()

    fun updatePassword(currentPassword: String, newPassword: String, callBack: (models.ApiResponse<String>) -> Unit) {
        // The order swaps here: the repository takes the new password before the current one.
        userRepository.updatePassword(newPassword, currentPassword, callBack)
    }
}
