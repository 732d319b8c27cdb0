/*
 * Looks up an e-mail's account status through the injected UserRepository. checkEmailStatus reads
 * the e-mail kept on the shared Auth0 object, so that e-mail must be set before the flow is
 * collected, and an unsuccessful response becomes null.
 */
package com.cyrorio.liketoknowit.account.ui.viewmodels

import androidx.lifecycle.ViewModel
import com.cyrorio.liketoknowit.account.AuthEmailStatus
import com.cyrorio.liketoknowit.account.UserRepository
import com.cyrorio.liketoknowit.account.auth0.Auth0
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import retrofit2.Response

/**
 * Asks whether the e-mail entered on the sign-in screen has an account, to choose between sign-in
 * and sign-up.
 */
class CheckEmailViewModel : ViewModel(), KoinComponent {

    private val userRepository: UserRepository by inject()

    suspend fun checkEmail(email: String?): Response<AuthEmailStatus?> =
        userRepository.checkEmailStatus(email)

    /** The status of the e-mail entered (Auth0.auth0.email); null when the check failed. */
    fun checkEmailStatus(): Flow<AuthEmailStatus?> = flow {
        // Runs on each collection, so every collector makes its own request.
        val response = checkEmail(Auth0.auth0.email)
        emit(if (response.isSuccessful) response.body() else null)
    }
}
