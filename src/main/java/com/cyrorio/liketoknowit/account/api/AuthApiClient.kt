package com.cyrorio.liketoknowit.account.api

import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import common.api.RepoApiConstants
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * E-mail and password sign-in of the auth server (ClientFactory.authApiClient).
 */
interface AuthApiClient {

    /** The client credentials are sent empty, as the app has none of its own. */
    @FormUrlEncoded
    @POST(RepoApiConstants.LOGIN_PATH)
    fun login(
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String,
        @Field("username") username: String,
        @Field("password") password: String
    ): LiveData<ApiResponse<Void?>>
}
