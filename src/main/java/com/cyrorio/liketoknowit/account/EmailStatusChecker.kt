/*
 * Declares a suspending Retrofit GET with the e-mail as a query parameter. The raw Response lets
 * callers check the status before reading the nullable body.
 */
package com.cyrorio.liketoknowit.account

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Asks the auth server whether an e-mail has an account (UserRepository.checkEmailStatus). Built
 * by Retrofit in accountModule.
 */
interface EmailStatusChecker {
    @GET("api/users/email_status/")
    suspend fun checkEmailStatus(@Query("email") email: String?): Response<AuthEmailStatus?>
}
