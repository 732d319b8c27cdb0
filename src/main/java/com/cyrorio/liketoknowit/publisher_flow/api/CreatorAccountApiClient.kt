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
 * Creator account service (creator-account-service/v1): the creator's account user and the users
 * of an account. Calls carry the bearer token and the Auth0 id token.
 */
interface CreatorAccountApiClient {

    @GET("accounts/{id}")
    fun fetchUser(
        @Header("Authorization") authorization: String,
        @Header("x-id-token") idToken: String,
        @Path("id") publisherId: String
    ): LiveData<ApiResponse<ApiResponseCreatorAccountUser>>

    @GET("accounts/{id}")
    fun fetchUserCall(
        @Header("Authorization") authorization: String,
        @Header("x-id-token") idToken: String,
        @Path("id") publisherId: String
    ): Call<ApiResponseCreatorAccountUser>

    @GET("accounts/{id}/users")
    fun fetchAccountUsers(
        @Header("Authorization") authorization: String,
        @Header("x-id-token") idToken: String,
        @Path("id") accountId: String
    ): LiveData<ApiResponse<ApiResponseAccountUsers>>
}
