/*
 * Wraps the search products API client for prefix suggestions, paged product search and search
 * trends, each returned as LiveData of an ApiResponse and authorized with the token inherited from
 * BaseApiFetcher; each call throws NullPointerException when that token is null.
 */
package com.cyrorio.liketoknowit.search.searchproducts

import androidx.lifecycle.LiveData
import android.content.Context

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.BaseApiFetcher
import com.cyrorio.liketoknowit.api.ClientFactory
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta

class SearchProductsManager(context: Context) : BaseApiFetcher<LtksMainDelta>(context) {
    fun searchPrefixes(query: String) : LiveData<ApiResponse<Queries>> {
        return ClientFactory.searchProductsApiClient.searchPrefixes(authorizationToken!!, query)
    }
    fun searchProducts(query: String, cursor: String?) : LiveData<ApiResponse<LtksMainDelta>> {
        // A null or empty cursor requests the first page, and any other cursor continues from it,
        // with a page size of 20 either way.
        return if (cursor != null && cursor.isNotEmpty()) {
            ClientFactory.searchProductsApiClient.searchProducts(authorizationToken!!, 20, query, cursor)
        } else {
            ClientFactory.searchProductsApiClient.searchProducts(authorizationToken!!, 20, query)
        }
    }

    fun fetchSearchTrends() : LiveData<ApiResponse<Queries>> {
        return ClientFactory.searchProductsApiClient.fetchSearchTrends(authorizationToken!!)
    }
}
