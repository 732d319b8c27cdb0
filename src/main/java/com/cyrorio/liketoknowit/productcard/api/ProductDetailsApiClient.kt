/*
 * Retrofit declarations for the product details, reviews and checkout endpoints, each taking the
 * Authorization header as a nullable token. Product details come in two forms over the same path:
 * one returns LiveData and the other an RxJava Single.
 */
package com.cyrorio.liketoknowit.productcard.api

import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.ltkviewer.ApiResponseReviews
import com.cyrorio.liketoknowit.productcard.model.CheckoutServiceDetails
import com.cyrorio.liketoknowit.productcard.model.ProductDetailsList
import com.google.gson.JsonObject
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Product details with their price histories, and the retailer checkout service.
 */
interface ProductDetailsApiClient {
    /**
     * Ids go out as repeated ids[] query parameters; includes defaults to price_histories so the
     * histories come back with the details.
     */
    @GET("product_details/")
    fun fetchProductDetails(
        @Header("Authorization") token: String?,
        @Query("ids[]") ids: Array<String>,
        @Query("includes[]") includes: Array<String> = arrayOf("price_histories"),
    ): LiveData<ApiResponse<ProductDetailsList>>

    @GET("product_details/")
    fun fetchProductDetailsRx(
        @Header("Authorization") token: String?,
        @Query("ids[]") ids: Array<String>,
        @Query("includes[]") includes: Array<String> = arrayOf("price_histories"),
    ): Single<ProductDetailsList>

    /**
     * Reviews for several products in one call, sent as repeated product_ids[] parameters.
     */
    @GET("product_reviews/")
    fun fetchProductReviewsRx(
        @Header("Authorization") authToken: String?,
        @Query("product_ids[]") productIds: Array<String>,
    ): Single<ApiResponseReviews>

    /**
     * Posts the details as a JSON body and hands back the raw JSON answer without parsing it.
     */
    @Headers("Content-Type: application/json")
    @POST("checkouts/")
    fun callCheckoutServiceRx(
        @Header("Authorization") token: String?,
        @Body details: CheckoutServiceDetails,
    ): Single<JsonObject>
}
