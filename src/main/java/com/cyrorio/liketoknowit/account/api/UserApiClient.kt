/*
 * Declares the auth server's account calls, each returning LiveData of ApiResponse. The
 * authenticated calls take the full Authorization header value as an argument, such as
 * AuthToken.authorization.
 */
package com.cyrorio.liketoknowit.account.api

import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.account.UserInfoDelta
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.ResponseDelta
import com.cyrorio.liketoknowit.gdpr.DataRequestObject
import common.api.RepoApiConstants
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT

/**
 * Account endpoints of the auth server (ClientFactory.userApiClient): sign-up, user info, e-mail
 * and password changes, password reset, and the GDPR data requests.
 */
interface UserApiClient {

    /**
     * Sign-up sends the password and its confirmation as separate form fields.
     */
    @FormUrlEncoded
    @POST(RepoApiConstants.SIGN_UP_PATH)
    fun createUser(
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("password_confirm") passwordConfirm: String
    ): LiveData<ApiResponse<ResponseDelta>>

    /**
     * The user arrives wrapped: read it from the userInfo field of the returned UserInfoDelta.
     */
    @GET(RepoApiConstants.GET_USER_INFO_PATH)
    fun getUserInfo(@Header("Authorization") authorization: String): LiveData<ApiResponse<UserInfoDelta>>

    /**
     * Uses PUT, not POST, and the reply carries the user as the server now has it.
     */
    @FormUrlEncoded
    @PUT(RepoApiConstants.UPDATE_EMAIL_PATH)
    fun updateEmail(
        @Header("Authorization") authorization: String,
        @Field("email") email: String
    ): LiveData<ApiResponse<UserInfoDelta>>

    /**
     * One of two overloads on the same path. This one sends no current password field.
     */
    @FormUrlEncoded
    @POST(RepoApiConstants.UPDATE_PASSWORD_PATH)
    fun updatePassword(
        @Header("Authorization") authorization: String,
        @Field("new_password") password: String,
        @Field("new_password_confirm") passwordConfirm: String
    ): LiveData<ApiResponse<ResponseDelta>>

    /**
     * This overload also sends the current password in the password field. Kotlin picks between
     * the two by the number of arguments.
     */
    @FormUrlEncoded
    @POST(RepoApiConstants.UPDATE_PASSWORD_PATH)
    fun updatePassword(
        @Header("Authorization") authorization: String,
        @Field("new_password") password: String,
        @Field("new_password_confirm") passwordConfirm: String,
        @Field("password") currentPassword: String
    ): LiveData<ApiResponse<ResponseDelta>>

    /**
     * Takes no Authorization header, so it can be called while signed out.
     */
    @FormUrlEncoded
    @POST(RepoApiConstants.FORGOT_PASSWORD_PATH)
    fun forgotPassword(@Field("email") email: String): LiveData<ApiResponse<ResponseDelta>>

    /**
     * The DataRequestObject goes out as a request body through the Retrofit converter, and one
     * comes back.
     */
    @POST(RepoApiConstants.REQUEST_ACCOUNT_DELETE_PATH)
    fun requestAccountDelete(
        @Header("Authorization") authorization: String,
        @Body request: DataRequestObject
    ): LiveData<ApiResponse<DataRequestObject>>

    @POST(RepoApiConstants.REQUEST_ACCOUNT_DELETE_PATH)
    fun sendDataAccessRequest(
        @Header("Authorization") authorization: String,
        @Body request: DataRequestObject
    ): LiveData<ApiResponse<DataRequestObject>>
}
