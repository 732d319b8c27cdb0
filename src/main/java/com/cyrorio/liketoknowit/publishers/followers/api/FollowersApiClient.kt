/*
 * Retrofit interface for the follows and followers_statistics endpoints, with each call passing a
 * token in the Authorization header. Most operations come in two forms: one returning LiveData
 * wrapped in ApiResponse, the other an RxJava Single. Retrofit needs a call adapter for each of
 * these return types. FollowersApiHelper reaches the LiveData methods through
 * ClientFactory.followersApiClient and the Single methods through followersApiClientRx.
 */
package com.cyrorio.liketoknowit.publishers.followers.api

import androidx.lifecycle.LiveData

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.publishers.followers.api.model.FollowResponse
import com.cyrorio.liketoknowit.publishers.followers.api.model.FollowerDelta
import com.cyrorio.liketoknowit.publishers.followers.api.model.Followers
import com.cyrorio.liketoknowit.publishers.followers.api.model.FollowersStatisticsDelta
import com.cyrorio.liketoknowit.publishers.followers.api.request.FollowersRequestData

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface FollowersApiClient {
    /**
     * Pages backwards by sending lastId as before_id. When lastId is null, Retrofit leaves the
     * parameter out, so the request carries no cursor.
     */
    @GET("follows/")
    fun fetchFollowers(
        @Header(
            "Authorization"
        ) token: String?,
        @Query("user_id") userId: String,
        @Query("before_id") lastId: String? = null
    ): LiveData<ApiResponse<Followers>>

    /**
     * Same endpoint as fetchFollowers plus an optional limit, which Retrofit also omits when it is
     * null.
     */
    @GET("follows/")
    fun fetchFollowersRx(
        @Header(
            "Authorization"
        ) token: String?,
        @Query("limit") limit: Int?,
        @Query("user_id") userId: String,
        @Query("before_id") lastId: String? = null
    ): Single<Followers>

    /**
     * Sends a JSON body that lists the profiles to follow, each with a follow type.
     */
    @Headers("Content-Type: application/json")
    @POST("follows/")
    fun followPublisherRx(
        @Header(
            "Authorization"
        ) token: String?,
        @Body followersRequestData: FollowersRequestData
    ): Single<FollowResponse>

    /**
     * The token has a default, so a caller may pass only profileId, as FollowersApiHelper does
     * when it holds no token.
     */
    @GET("followers_statistics/")
    fun getFollowersStatisticsForProfileId(
        @Header(
            "Authorization"
        ) token: String = "",
        @Query("profile_id") profileId: String
    ): LiveData<ApiResponse<FollowersStatisticsDelta>>

    @GET("followers_statistics/")
    fun getFollowersStatisticsForProfileIdRx(
        @Header(
            "Authorization"
        ) token: String = "",
        @Query("profile_id") profileId: String
    ): Single<FollowersStatisticsDelta>

    /**
     * The id goes under the array-style key profile_ids[], with one profile per call here.
     */
    @DELETE("follows/")
    fun unfollowPublisher(
        @Header(
            "Authorization"
        ) token: String?,
        @Query("profile_ids[]") profileId: String
    ): LiveData<ApiResponse<FollowerDelta>>

    /**
     * The response body is typed as Any, so callers can rely only on success or failure.
     */
    @DELETE("follows/")
    fun unfollowPublisherRx(
        @Header(
            "Authorization"
        ) token: String?,
        @Query("profile_ids[]") profileId: String
    ): Single<Any>
}
