/*
 * Retrofit interface for the products/ endpoint, exposed once as LiveData and once as an RxJava
 * Single.
 */
package com.cyrorio.liketoknowit.discover.api

import androidx.lifecycle.LiveData

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.discover.api.model.Products

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface ProductsApiClient {
    /**
     * Each array element becomes its own ids[] query parameter, and a null token leaves out the
     * Authorization header.
     */
    @GET("products/")
    fun fetchProducts(
        @Header("Authorization") authorizationToken: String? = null,
        @Query("ids[]") productIds: Array<String>
    ): LiveData<ApiResponse<Products>>

    @GET("products/")
    fun fetchProductsRx(
        @Header("Authorization") authorizationToken: String? = null,
        @Query("ids[]") productIds: Array<String>
    ): Single<Products>
}
