/*
 * Posts a client-credentials form to the token address and returns the raw response. Reading and
 * storing the body is left to the caller.
 */
package com.cyrorio.liketoknowit.bukimi.api

import com.cyrorio.liketoknowit.bukimi.Bukimi
import io.ktor.client.request.forms.submitForm
import io.ktor.client.statement.HttpResponse
import io.ktor.http.parameters

/**
 * Requests the Bukimi auth token; the response body is the token JSON that [PersistentStorage]
 * keeps.
 */
class AuthCall {
    suspend fun auth(): HttpResponse {
        // When Bukimi.authApi is not set, each call builds a fresh AuthApi and therefore a new
        // client.
        val authApi = Bukimi.authApi ?: AuthApi()
        return authApi.client.submitForm(
            url = authApi.tokenUrl,
            formParameters = parameters {
                append("grant_type", "client_credentials")
                append("response_type", "token")
            }
        )
    }
}
