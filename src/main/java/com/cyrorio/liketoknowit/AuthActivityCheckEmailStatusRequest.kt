/*
 * Asks the check-email view model about the email held by Auth0.auth0. On the main thread it then
 * either records whether this is a sign-up and moves to the next fragment, or shows an
 * invalid-email toast. A throw in either stage shows the no-network alert.
 */
package com.cyrorio.liketoknowit

import com.cyrorio.liketoknowit.account.auth0.Auth0
import com.cyrorio.liketoknowit.account.AuthEmailStatus
import com.cyrorio.liketoknowit.account.ui.viewmodels.CheckEmailViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun AuthActivity.checkEmailStatusRequest(checkEmailViewModel: Lazy<CheckEmailViewModel>) {
    val emailStatusResponse = try {
        checkEmailViewModel.value.checkEmail(
            Auth0.auth0.email
        )
    } catch (e: Throwable) {
        withContext(Dispatchers.Main) { showNoNetworkAlert() }
        return
    }
    withContext(Dispatchers.Main) {
        try {
            if (emailStatusResponse.isSuccessful) {
                val emailStatus = emailStatusResponse.body()
                // A null body or any status other than NEW_USER leaves isSigningUp false.
                isSigningUp = emailStatus?.status == AuthEmailStatus.AuthEmailType.NEW_USER

                showNextFragment()
            } else {
                toastFactory.showMessage(
                    R.string.invalid_email_address
                )
            }
        } catch (e: Throwable) {
            showNoNetworkAlert()
        }
    }
}
