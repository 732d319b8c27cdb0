/*
 * Retrofit interface returning RxJava Singles; callers pass the Authorization value on each call,
 * and the body is serialized from the request model.
 */
package com.cyrorio.liketoknowit.publisher_flow.algolia.api

import com.cyrorio.liketoknowit.publisher_flow.algolia.api.request.ApiRequestAlgoliaData
import com.cyrorio.liketoknowit.publisher_flow.algolia.api.response.ApiResponseRetailerProductReferences
import com.cyrorio.liketoknowit.publisher_flow.linkninja.api.request.ApiRequestProductDataForReferences
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Makes the retailer product references a post links to, from a product search hit or from a
 * product the creator found on a retailer's site.
 */
interface RetailerProductsApiClient {

    /**
     * Posts a search hit as ApiRequestAlgoliaData to the algolia sub-path.
     */
    @POST("retailer_product_references/algolia")
    fun algoliaProductToRetailProduct(
        @Header("Authorization") authorizationToken: String,
        @Body product: ApiRequestAlgoliaData
    ): Single<ApiResponseRetailerProductReferences>

    /**
     * Posts retailer product data instead; the path keeps its trailing slash, and Retrofit
     * resolves it against the base URL as written.
     */
    @POST("retailer_product_references/")
    fun productDataToRetailProduct(
        @Header("Authorization") authorizationToken: String,
        @Body product: ApiRequestProductDataForReferences
    ): Single<ApiResponseRetailerProductReferences>
}
