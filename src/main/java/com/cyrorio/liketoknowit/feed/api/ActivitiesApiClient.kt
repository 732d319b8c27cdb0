/*
 * Retrofit declaration of the activity feed endpoint: a GET with the auth header, a page size and
 * an optional cursor.
 */
package com.cyrorio.liketoknowit.feed.api

import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.feed.api.model.ActivitiesMainDelta
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

/**
 * The activity feed of the creators the user follows.
 */
interface ActivitiesApiClient {
    /**
     * Retrofit leaves out a null last_id, so a null lastId asks for the first page.
     */
    @GET("activities/")
    fun fetchActivities(
        @Header("Authorization") token: String,
        @Query("limit") limit: Int,
        @Query("last_id") lastId: String? = null,
    ): LiveData<ApiResponse<ActivitiesMainDelta>>
}
