/*
 * Retrofit definition of the profile, recently-joined and review endpoints. Every call passes the
 * token in the Authorization header and returns either LiveData wrapped in ApiResponse or an Rx
 * Single.
 */
package com.cyrorio.liketoknowit.publishers.api

import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta
import com.cyrorio.liketoknowit.ltkviewer.ApiResponseReviews
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

/**
 * Creator profiles.
 */
interface PublishersApiClient {
    /**
     * Retrofit repeats array query values, so ids a and b become ids[]=a&ids[]=b. The Rx twin
     * below sends the same request but returns a Single.
     */
    @GET("profiles/")
    fun fetchPublishersByIds(
        @Header("Authorization") token: String?,
        @Query("ids[]") ids: Array<String>,
    ): LiveData<ApiResponse<Publishers>>

    @GET("profiles/")
    fun fetchPublishersByIdsRx(
        @Header("Authorization") token: String?,
        @Query("ids[]") ids: Array<String>,
    ): Single<Publishers>

    /** The newest LTKs of creators who joined recently, page after [lastId]. */
    @GET("ltks/recently_joined/")
    fun fetchRecentlyJoinedPublishers(
        @Header("Authorization") token: String?,
        @Query("last_id") lastId: String?,
        @Query("limit") limit: Int,
    ): LiveData<ApiResponse<LtksMainDelta>>

    /**
     * Reviews for products by sweep id, with each id sent as its own sweepids[] parameter.
     */
    @GET("product_reviews/")
    fun fetchProductReviewsRx(
        @Header("Authorization") token: String?,
        @Query("sweepids[]") sweepIds: Array<String>,
    ): Single<ApiResponseReviews>
}
