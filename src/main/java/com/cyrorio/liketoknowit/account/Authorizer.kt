/*
 * Starts an e-mail and password sign-in through the shared auth client and hands back its result
 * as LiveData; the reply body type is Void, so callers only learn success or failure.
 */
package com.cyrorio.liketoknowit.account

import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory

/**
 * E-mail and password sign-in (UserRepository.doLogin); the token is asked for afterwards.
 */
class Authorizer {
    fun doLogin(email: String, password: String): LiveData<ApiResponse<Void?>> =
        ClientFactory.authApiClient.login("", "", email, password)
}
