/*
 * Retrofit declaration of a GET to follows_statistics/ that sends the token as the Authorization
 * header and the user id as user_id, with the response adapted into LiveData of ApiResponse.
 */
package com.cyrorio.liketoknowit.publishers.followers.api

import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.publishers.followers.api.model.FollowsStatisticsDelta
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface FollowsStatisticsApiClient {

  @GET("follows_statistics/")
  fun getFollowsStatistics(@Header("Authorization") token: String? = null,
                           @Query("user_id") userId: String?,
  ): LiveData<ApiResponse<FollowsStatisticsDelta>>
}
