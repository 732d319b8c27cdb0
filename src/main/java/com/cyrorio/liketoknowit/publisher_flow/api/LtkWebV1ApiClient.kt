/*
 * Declares the Retrofit endpoints for LTK posts, their stats and publisher profiles, each mapping
 * its arguments onto a verb, a path relative to the base URL, headers, query or form fields and a
 * body. The interface holds no state, and every call takes its Authorization value from the
 * caller. A method returning LiveData<ApiResponse<...>> delivers its result to an observer, while
 * one returning Single is consumed through RxJava. The return type alone therefore decides how a
 * caller must subscribe.
 */
package com.cyrorio.liketoknowit.publisher_flow.api

import androidx.lifecycle.LiveData

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.publisher_flow.api.request.ApiRequestRsUserId
import com.cyrorio.liketoknowit.publisher_flow.api.request.ApiRequestUpdateLtk
import com.cyrorio.liketoknowit.publisher_flow.api.request.ApiRequestUpdateProfileInfo
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseLtkData
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseLtkStats
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseLtks
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponsePostsInProcessData
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseProfileUser
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponsePublisherProfile
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseUpdateLtkData
import com.cyrorio.liketoknowit.publisher_flow.api.response.PublisherProfile

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface LtkWebV1ApiClient {

    /**
     * All query parameters here are non-null, so each one is always sent, and an empty string
     * still appears as a key with an empty value. fetchPostsInProcess and getRecentPublishedLtks
     * use this same ltks/ path and differ only in the filters they fix and in the type they
     * return.
     */
    @GET("ltks/")
    fun fetchLtks(@Header("Authorization") authToken: String,
                  @Query("count") count: Int,
                  @Query("display_name") displayName: String,
                  @Query("last_id") lastId: String,
                  @Query("status") status: String,
                  @Query("schedule_start") scheduleStart: String,
                  @Query("schedule_end") scheduleEnd: String) : LiveData<ApiResponse<ApiResponseLtks>>

    /**
     * Kotlin callers that omit status get PUBLISH_AFTER_CONTENT_VALIDATED. Unlike fetchLtks, this
     * returns a Single, which sends the request only when subscribed and then emits one value or
     * an error.
     */
    @GET("ltks/")
    fun fetchPostsInProcess(@Header("Authorization") authToken: String,
                            @Query("count") count: Int,
                            @Query("display_name") displayName: String,
                            @Query("status") status: String = PUBLISH_AFTER_CONTENT_VALIDATED) : Single<ApiResponsePostsInProcessData>

    /**
     * ltkIds is sent as a single ids query value, so the caller must already have joined several
     * ids into one string.
     */
    @GET("ltk_stats/")
    fun getLtkStats(@Header("Authorization") authToken: String,
                    @Query("ids") ltkIds: String) : LiveData<ApiResponse<ApiResponseLtkStats>>

    /**
     * A call that passes only the token and the display name requests count=3 and
     * status=published.
     */
    @GET("ltks/")
    fun getRecentPublishedLtks(@Header("Authorization") authToken: String,
                               @Query("display_name") displayName: String,
                               @Query("count") count: Int = 3,
                               @Query("status") status: String = PUBLISHED) : LiveData<ApiResponse<ApiResponseLtks>>

    @FormUrlEncoded
    @POST("ltks/")
    fun createDraftLtk(@Header("Authorization") authToken: String,
                       @Field("image_type") imageType: String,
                       @Field("video_type") videoType: String,
                       @Field("display_name") displayName: String): Single<ApiResponseLtkData>

    /**
     * hash is URL-encoded into the path, and the converter writes the ApiRequestUpdateLtk body as
     * JSON.
     */
    @Headers("Content-Type: application/json")
    @PUT("ltks/{hash}")
    fun updateLtk(@Header("Authorization") authToken: String,
                  @Path("hash") hash: String,
                  @Body products: ApiRequestUpdateLtk): Single<ApiResponseUpdateLtkData>

    @Headers("Content-Type: application/json")
    @POST("profiles/")
    fun createProfile(@Header("Authorization") authToken: String,
                      @Body profile: PublisherProfile) : LiveData<ApiResponse<ApiResponsePublisherProfile>>

    /**
     * updateProfileInfo and updateProfile hit the same PUT path but send different body types and
     * parse different responses, so the caller picks one by which body it has to send.
     */
    @Headers("Content-Type: application/json")
    @PUT("profiles/{profile_id}")
    fun updateProfileInfo(@Header("Authorization") authToken: String,
                          @Path("profile_id") profileId: String,
                          @Body profileInfo: ApiRequestUpdateProfileInfo): LiveData<ApiResponse<ApiResponsePublisherProfile>>

    @Headers("Content-Type: application/json")
    @PUT("profiles/{profile_id}")
    fun updateProfile(@Header("Authorization") authToken: String,
                      @Path("profile_id") profileId: String,
                      @Body profile: PublisherProfile) : LiveData<ApiResponse<PublisherProfile>>

    @DELETE("profiles/{profile_id}")
    fun deleteProfile(@Header("Authorization") authToken: String,
                      @Path("profile_id") profileId: String) : LiveData<ApiResponse<String>>

    /**
     * linkProfile and unlinkProfile work on the same users sub-path: linking sends the user id in
     * a JSON body, while unlinking puts it in the path.
     */
    @Headers("Content-Type: application/json")
    @POST("profiles/{profile_id}/users")
    fun linkProfile(@Header("Authorization") authToken: String,
                    @Path("profile_id") profileId: String,
                    @Body userId: ApiRequestRsUserId) : LiveData<ApiResponse<ApiResponseProfileUser>>

    @DELETE("profiles/{profile_id}/users/{rs_user_id}")
    fun unlinkProfile(@Header("Authorization") authToken: String,
                      @Path("profile_id") profileId: String,
                      @Path("rs_user_id") userId: String) : LiveData<ApiResponse<ApiResponseProfileUser>>
}

/**
 * These are private to this file and are used only as the default status filters above.
 */
private const val PUBLISH_AFTER_CONTENT_VALIDATED = "publish_after_content_validated"
private const val PUBLISHED = "published"
