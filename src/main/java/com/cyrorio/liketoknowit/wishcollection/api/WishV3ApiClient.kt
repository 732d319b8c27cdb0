/*
 * Declares a Retrofit call that loads one page of wishes as an RxJava Single.
 */
package com.cyrorio.liketoknowit.wishcollection.api

import com.cyrorio.liketoknowit.wishcollection.model.WishListMainDelta
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

/**
 * The wishes endpoint of the v3 gateway, which can sort and side-load price data.
 */
interface WishV3ApiClient {
    /**
     * Retrofit omits null query values and repeats an array key per element, so productIds [a, b]
     * sends ltk_product_ids[]=a&ltk_product_ids[]=b.
     */
    @GET("wishes")
    fun fetchWishesRx(
        @Header("Authorization") token: String,
        @Query("limit") limit: Int?,
        @Query("cursor") cursor: String?,
        @Query("includes[]") includes: Array<String>?,
        @Query("sort") sort: String?,
        @Query("order") order: String?,
        @Query("ltk_product_ids[]") productIds: Array<String>?,
    ): Single<WishListMainDelta>
}
