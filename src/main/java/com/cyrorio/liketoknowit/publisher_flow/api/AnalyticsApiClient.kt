/*
 * Retrofit interface whose call returns LiveData of ApiResponse, which needs a LiveData call
 * adapter on the client that creates it.
 */
package com.cyrorio.liketoknowit.publisher_flow.api

import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseCommissionsByDate
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

/**
 * The creator analytics API: commissions earned over a period, grouped by day, month or year.
 */
interface AnalyticsApiClient {

    /**
     * The token goes in the Authorization header, and every filter, grouping and source is sent as
     * a query parameter.
     */
    @GET("commissions/")
    fun getCommissions(
        @Header("Authorization") authorizationToken: String,
        @Query("start_date") startDate: String,
        @Query("end_date") endDate: String,
        @Query("time_zone") timeZone: String,
        @Query("group_by") groupBy: String,
        @Query("source_ds") sourceDs: String
    ): LiveData<ApiResponse<ApiResponseCommissionsByDate>>
}
