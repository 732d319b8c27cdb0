/*
 * Retrofit interface offering the same user lookup in two forms, LiveData for observers and Call
 * for code that executes or enqueues the request itself, plus an account's user list.
 */
package com.cyrorio.liketoknowit.publisher_flow.api

import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.account.auth0.network.response.ApiResponseAccountUsers
import com.cyrorio.liketoknowit.account.auth0.network.response.ApiResponseCreatorAccountUser
import com.cyrorio.liketoknowit.api.ApiResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

/**
 * The creator account service: the signed-in creator and the users of a creator account. Every
 * call sends the user's id token besides the authorization.
 */
interface CreatorAccountApiClient {

    @GET("users/{user_id}")
    fun fetchUser(
        @Header("Authorization") authorizationToken: String,
        @Header("x-id-token") idToken: String,
        @Path("user_id") userId: String
    ): LiveData<ApiResponse<ApiResponseCreatorAccountUser>>

    /**
     * Same endpoint as fetchUser, returning a Call that the caller must execute or enqueue, and
     * can cancel.
     */
    @GET("users/{user_id}")
    fun fetchUserCall(
        @Header("Authorization") authorizationToken: String,
        @Header("x-id-token") idToken: String,
        @Path("user_id") userId: String
    ): Call<ApiResponseCreatorAccountUser>

    /**
     * Lists the users of an account, addressed by account id rather than user id.
     */
    @GET("accounts/{account_id}/users")
    fun fetchAccountUsers(
        @Header("Authorization") authorizationToken: String,
        @Header("x-id-token") idToken: String,
        @Path("account_id") accountId: String
    ): LiveData<ApiResponse<ApiResponseAccountUsers>>
}
