/*
 * Declares Retrofit GET calls on profiles/ that return profile lists wrapped in ApiResponse as
 * LiveData, filtered by account or by user id.
 */
package com.cyrorio.liketoknowit.publisher_flow.api

import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseProfileList
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface PubV2ApiClient {

    /**
     * A null adminId leaves out the rs_account_id parameter, since Retrofit skips null query
     * values, and sort defaults to DATE_UPDATED.
     */
    @GET("profiles/")
    fun fetchAdminProfiles(
        @Header("Authorization")
        token: String,
        @Query("rs_account_id")
        adminId: String? = null,
        @Query("sort")
        sort: String = DATE_UPDATED
    ): LiveData<ApiResponse<ApiResponseProfileList>>

    /**
     * Same endpoint as fetchAdminProfiles, but filtered by rs_user_id.
     */
    @GET("profiles/")
    fun fetchContributorProfiles(
        @Header("Authorization")
        token: String,
        @Query("rs_user_id")
        contributorId: String? = null,
        @Query("sort")
        sort: String = DATE_UPDATED
    ): LiveData<ApiResponse<ApiResponseProfileList>>
}
