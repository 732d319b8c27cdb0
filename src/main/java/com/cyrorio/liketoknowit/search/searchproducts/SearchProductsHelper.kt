/*
 * Wraps the search-products API clients and passes the inherited authorizationToken on every
 * request. Each search comes in two forms: one returns LiveData of an ApiResponse, and the Rx form
 * returns a Single with the bare result. Product searches always ask for DEFAULT_LIMIT items per
 * page.
 */
package com.cyrorio.liketoknowit.search.searchproducts

import android.content.Context

import androidx.lifecycle.LiveData

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.BaseApiFetcher
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta

import io.reactivex.Single

class SearchProductsHelper(context: Context) : BaseApiFetcher<LtksMainDelta>(context) {

    fun searchPrefixes(query: String): LiveData<ApiResponse<Queries>> {
        return ClientFactory.searchProductsApiClient.searchPrefixes(authorizationToken, query)
    }

    fun searchPrefixesRx(query: String): Single<Queries> {
        return ClientFactory.searchProductsApiClientRx.searchPrefixesRx(authorizationToken, query = query)
    }

    fun searchProducts(query: String, cursor: String?): LiveData<ApiResponse<LtksMainDelta>> {

        // A null or empty cursor leaves the cursor argument out, so the first page is requested.
        // Otherwise the cursor is sent to continue from a later page.
        return if (cursor.isNullOrEmpty()) {
            ClientFactory.searchProductsApiClient.searchProducts(
                authorizationToken,
                DEFAULT_LIMIT,
                query
            )
        } else {
            ClientFactory.searchProductsApiClient.searchProducts(
                authorizationToken,
                DEFAULT_LIMIT,
                query,
                cursor
            )
        }
    }

    /**
     * Unlike searchProducts, the cursor is passed through unchanged, including when it is null or
     * empty.
     */
    fun searchProductsRx(query: String, cursor: String?): Single<LtksMainDelta> {
        return ClientFactory.searchProductsApiClientRx.searchProductsRx(
            authorizationToken,
            DEFAULT_LIMIT,
            query,
            cursor
        )
    }

    fun fetchSearchTrends(): LiveData<ApiResponse<Queries>> {
        return ClientFactory.searchProductsApiClient.fetchSearchTrends(authorizationToken)
    }

    fun fetchSearchTrendsRx(): Single<Queries> {
        return ClientFactory.searchProductsApiClientRx.fetchSearchTrendsRx(authorizationToken)
    }

    companion object {
        /**
         * Page size sent with every products search, in both the LiveData and Rx forms.
         */
        const val DEFAULT_LIMIT = 20
    }
}
