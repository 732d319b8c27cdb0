/*
 * Retrofit interface for the followed feed: a GET to following/ with a page limit and optional
 * last_id and Authorization values, emitting one LtksMainDelta.
 */
package com.cyrorio.liketoknowit.discover.api

import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface GiftGuidesApiClient {

    @GET("following/")
    fun fetchFilteredGiftGuideLtksRx(
        @Header("Authorization") authHeader: String? = null,
        @Query("limit") limit: Int,
        @Query("last_id") lastLtkId: String? = null
    ): Single<LtksMainDelta>
}
