/*
 * Declares the Retrofit calls on the token path. The form-encoded POSTs return an AuthToken as an
 * RxJava Single, and the search key is fetched by a GET returning LiveData.
 */
package com.cyrorio.liketoknowit.account.api

import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.account.AuthToken
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.publisher_flow.algolia.api.response.ApiResponseAlgoliaAuthKey
import common.api.RepoApiConstants
import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The token endpoint of the older (pre-Auth0) sign-in: password and refresh-token grants, the
 * creator scope upgrade, and the Algolia search key of a creator.
 */
interface AuthTokenApiClient {

    /**
     * Password grant: the credentials go as form fields together with the requested scope, grant
     * type and response type. The Single emits the new token or fails with the error.
     */
    @FormUrlEncoded
    @POST(RepoApiConstants.AUTH_TOKEN_PATH)
    fun createAuthTokenRx(
        @Field("client_id") clientId: String,
        @Field("scope") scope: String,
        @Field("grant_type") grantType: String,
        @Field("response_type") responseType: String,
        @Field("username") username: String,
        @Field("password") password: String
    ): Single<AuthToken>

    /**
     * Exchanges a refresh token for a new AuthToken. It posts to the same path as the password
     * grant, and the server tells the two apart by the grant_type field.
     */
    @FormUrlEncoded
    @POST(RepoApiConstants.AUTH_TOKEN_PATH)
    fun refreshAuthTokenRx(
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String,
        @Field("refresh_token") refreshToken: String,
        @Field("grant_type") grantType: String
    ): Single<AuthToken>

    /**
     * Posts to the upgrade path below the token path, asking for the given scope. It returns a
     * whole new AuthToken, not only the scope.
     */
    @FormUrlEncoded
    @POST(RepoApiConstants.AUTH_TOKEN_PATH + "upgrade/")
    fun upgradeScopeRx(
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String,
        @Field("scope") scope: String
    ): Single<AuthToken>

    /**
     * The only call here that takes the Authorization header, passed through as given. Retrofit
     * leaves the header out when the value is null.
     */
    @GET("algolia/auth/")
    fun fetchAlgoliaAuthToken(
        @Header("Authorization") authorization: String?
    ): LiveData<ApiResponse<ApiResponseAlgoliaAuthKey>>
}
