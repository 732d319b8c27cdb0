/*
 * Retrofit interface for post recommendations: a GET to ltk_post_recommendations/ with an optional
 * next cursor, a limit defaulting to 50 and an optional Authorization header.
 */
package com.cyrorio.liketoknowit.discover.api

import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface LtksApiClient {

    @GET("ltk_post_recommendations/")
    fun fetchLtkPostRecommendationsRx(
        @Header("Authorization") authHeader: String? = null,
        @Query("next") next: String? = null,
        @Query("limit") limit: Int? = 50
    ): Single<LtksMainDelta>
}
