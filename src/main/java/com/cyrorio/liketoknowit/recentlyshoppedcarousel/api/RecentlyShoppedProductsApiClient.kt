/*
 * Retrofit interface for one endpoint path used two ways: a GET that lists the user's recent
 * products and a POST that records one. Both calls carry the token in the Authorization header.
 * RecentlyShoppedProductFetcher supplies the token and the page size, and it skips the call
 * entirely when there is no token.
 */
package com.cyrorio.liketoknowit.recentlyshoppedcarousel.api

import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.recentlyshoppedcarousel.model.RecentlyShoppedProduct
import com.cyrorio.liketoknowit.recentlyshoppedcarousel.model.RecentlyShoppedProductDetails
import com.cyrorio.liketoknowit.recentlyshoppedcarousel.model.RecentlyShoppedProductsList
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The products the user recently went to retailers for.
 */
interface RecentlyShoppedProductsApiClient {
    /**
     * limit caps how many entries the server is asked to return.
     */
    @GET("recent_products/")
    fun fetchRecentlyShoppedProductsRx(
        @Header("Authorization") token: String,
        @Query("limit") limit: Int,
    ): Single<RecentlyShoppedProductsList>

    /**
     * The JSON content type matches the body, which the converter serializes from
     * RecentlyShoppedProductDetails using its SerializedName keys.
     */
    @Headers("Content-Type: application/json")
    @POST("recent_products/")
    fun saveRecentlyShoppedProduct(
        @Header("Authorization") token: String,
        @Body product: RecentlyShoppedProductDetails,
    ): LiveData<ApiResponse<RecentlyShoppedProduct>>
}
