/*
 * A Retrofit interface for the wishes endpoints: paged and product-filtered reads, a single-wish
 * read, add and delete. The LiveData methods answer ApiResponse wrappers; the Rx methods answer
 * the bare body or fail.
 */
package com.cyrorio.liketoknowit.wishcollection.api

import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.wishcollection.model.WishDelta
import com.cyrorio.liketoknowit.wishcollection.model.WishListMainDelta
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The user's wishes (saved products).
 */
interface WishListApiClient {

    /**
     * Retrofit leaves a null cursor out of the query, which gives the first page.
     */
    @GET("wishes/")
    fun fetchWishes(
        @Header("Authorization") token: String?,
        @Query("limit") limit: Int,
        @Query("cursor") cursor: String? = null,
    ): LiveData<ApiResponse<WishListMainDelta>>

    /**
     * An array query expands into one ltk_product_ids[] parameter per id.
     */
    @GET("wishes/")
    fun fetchWishesForProducts(
        @Header("Authorization") token: String?,
        @Query("ltk_product_ids[]") productIds: Array<String>,
    ): LiveData<ApiResponse<WishListMainDelta>>

    /**
     * The same filter with an explicit limit, so the page can be sized to the number of ids.
     */
    @GET("wishes/")
    fun fetchWishesForProductsRx(
        @Header("Authorization") token: String?,
        @Query("ltk_product_ids[]") productIds: Array<String>,
        @Query("limit") limit: Int,
    ): Single<WishListMainDelta>

    /** The user's wishes for the given products. */
    @GET("wishes/")
    fun fetchWishesRx(
        @Header("Authorization") token: String?,
        @Query("ltk_product_ids[]") productIds: Array<String>,
    ): Single<WishListMainDelta>

    /**
     * Filters by product_id, a different field from the ltk_product_ids[] the other filters use.
     */
    @GET("wishes/")
    fun fetchWishByProductDetailsId(
        @Header("Authorization") token: String?,
        @Query("limit") limit: Int,
        @Query("product_id") productDetailsId: String,
    ): LiveData<ApiResponse<WishListMainDelta>>

    /** One wish with its price history; [cacheControl] "no-cache" skips cached answers. */
    @GET("wishes/{id}")
    fun fetchWishRx(
        @Header("Authorization") token: String?,
        @Path("id") id: String,
        @Query("includes[]") includes: Array<String>,
        @Header("Cache-Control") cacheControl: String?,
    ): Single<WishDelta>

    /**
     * WishProductId is sent as JSON, so the body carries a single ltk_product_id field.
     */
    @Headers("Content-Type: application/json")
    @POST("wishes/")
    fun addWish(@Header("Authorization") token: String?, @Body wish: WishProductId): LiveData<ApiResponse<WishDelta>>

    /**
     * The path segment is filled from a parameter named productId, matching how WishListApiHelper
     * removes a wish by product id.
     */
    @DELETE("wishes/{id}")
    fun deleteWish(@Header("Authorization") token: String?, @Path("id") productId: String): LiveData<ApiResponse<WishDelta>>
}
