/*
 * A Retrofit interface for the search endpoints. Each endpoint comes in two forms, LiveData of
 * ApiResponse and an RxJava Single, so callers pick their async style. The Authorization header is
 * passed on every call, and Retrofit leaves it out of the request when it is null.
 */
package com.cyrorio.liketoknowit.search.searchproducts

import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query as Param

/**
 * Product search and search-term suggestions.
 */
interface SearchProductsApiClient {
    @GET("search/prefixes/")
    fun searchPrefixes(@Header("Authorization") token: String?, @Param("query") query: String): LiveData<ApiResponse<Queries>>

    @GET("search/prefixes/")
    fun searchPrefixesRx(@Header("Authorization") token: String?, @Param("query") query: String): Single<Queries>

    /**
     * A null cursor leaves the parameter out of the request.
     */
    @GET("search/products/")
    fun searchProducts(
        @Header("Authorization") token: String?,
        @Param("limit") limit: Int,
        @Param("query") query: String,
        @Param("cursor") cursor: String? = null,
    ): LiveData<ApiResponse<LtksMainDelta>>

    /**
     * Unlike the LiveData form, the cursor has no default, so every caller must pass one, or pass
     * null.
     */
    @GET("search/products/")
    fun searchProductsRx(
        @Header("Authorization") token: String?,
        @Param("limit") limit: Int,
        @Param("query") query: String,
        @Param("cursor") cursor: String?,
    ): Single<LtksMainDelta>

    @GET("search/trends/")
    fun fetchSearchTrends(@Header("Authorization") token: String?): LiveData<ApiResponse<Queries>>

    @GET("search/trends/")
    fun fetchSearchTrendsRx(@Header("Authorization") token: String?): Single<Queries>
}
