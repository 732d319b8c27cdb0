/*
 * Declares the Retrofit GET endpoints for earnings, user info, account users, product info,
 * analytics summaries and advertisers, each taking an Authorization header. Most calls return
 * LiveData wrapping ApiResponse; the get_user_info and get_products_info endpoints also have
 * RxJava Single variants.
 */
package com.cyrorio.liketoknowit.publisher_flow.api

import androidx.lifecycle.LiveData

import com.cyrorio.liketoknowit.account.InfluencerData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.account.auth0.network.response.AccountUser
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseAdvertiserList
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseProductEarnings
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseProductSummary
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponsePublisherProductList

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface CoApiV1ApiClient {
    /**
     * localize_currency defaults to 1, and start and end dates go out as plain strings.
     */
    @GET("earnings_v2")
    fun getProductEarnings(
            @Header("Authorization") authorizationToken: String,
            @Query("start") startDate: String,
            @Query("end") endDate: String,
            @Query("localize_currency") localizeCurrency: Int = 1
    ): LiveData<ApiResponse<ApiResponseProductEarnings>>

    /**
     * Matches fetchInfluencerDataRx on the same path, but observed as LiveData.
     */
    @GET("get_user_info")
    fun fetchInfluencerData(
            @Header("Authorization") authorizationToken: String
    ): LiveData<ApiResponse<InfluencerData>>

    @GET("get_account_users/")
    fun fetchAccountUsers(
            @Header("Authorization") authorizationToken: String
    ): LiveData<ApiResponse<List<AccountUser>>>

    /**
     * Retrofit omits the Authorization header when the token is null.
     */
    @GET("get_user_info")
    fun fetchInfluencerDataRx(
            @Header("Authorization") authorizationToken: String?
    ): Single<ApiResponse<InfluencerData>>

    /**
     * Each id becomes its own pair, so ["a","b"] sends product_ids[]=a&product_ids[]=b, and
     * localize_currency is sent as "true".
     */
    @GET("get_products_info")
    fun fetchProducts(
            @Header("Authorization") authorizationToken: String? = null,
            @Query("localize_currency") localizeCurrency: Boolean = true,
            @Query("product_ids[]") products: List<String>
    ): LiveData<ApiResponse<ApiResponsePublisherProductList>>

    /**
     * The product list comes unwrapped, so Retrofit's Rx adapter reports failed responses as
     * Single errors.
     */
    @GET("get_products_info")
    fun fetchProductsRx(
            @Header("Authorization") authorizationToken: String? = null,
            @Query("localize_currency") localizeCurrency: Boolean = true,
            @Query("product_ids[]") products: List<String>
    ): Single<ApiResponsePublisherProductList>

    /**
     * Takes date bounds like getProductEarnings, but without localize_currency.
     */
    @GET("get_analytics_summary_by_date")
    fun getProductsSummary(
            @Header("Authorization") authorizationToken: String,
            @Query("start") startDate: String,
            @Query("end") endDate: String
    ): LiveData<ApiResponse<ApiResponseProductSummary>>

    /**
     * With the default null token, Retrofit sends no Authorization header.
     */
    @GET("get_all_mobile_eligible_advertisers")
    fun fetchAdvertisers(
            @Header("Authorization") authorizationToken: String? = null,
            @Query("localize_currency") localizeCurrency: Boolean = true
    ): LiveData<ApiResponse<ApiResponseAdvertiserList>>
}
