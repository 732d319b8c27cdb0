/*
 * Reads the token from BaseApiFetcher and builds each Single only when the token is present and
 * not blank; otherwise no request is made and null is returned.
 */
package com.cyrorio.liketoknowit.publisher_flow.algolia.api

import android.content.Context
import com.cyrorio.liketoknowit.api.BaseApiFetcher
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory
import com.cyrorio.liketoknowit.publisher_flow.algolia.api.request.ApiRequestAlgoliaData
import com.cyrorio.liketoknowit.publisher_flow.algolia.api.response.ApiResponseRetailerProductReferences
import com.cyrorio.liketoknowit.publisher_flow.linkninja.api.request.ApiRequestProductDataForReferences
import io.reactivex.Single

/**
 * Calls [RetailerProductsApiClient] for the signed-in creator; null when nobody is signed in.
 */
class RetailerProductsApiHelper(context: Context) : BaseApiFetcher<ApiResponseRetailerProductReferences>(context) {

    /**
     * A blank token is treated like a missing one, so a whitespace-only value never reaches the
     * Authorization header.
     */
    fun algoliaProductToRetailProduct(product: ApiRequestAlgoliaData): Single<ApiResponseRetailerProductReferences>? =
        authorizationToken?.takeIf { it.isNotBlank() }?.let { token ->
            ClientFactory.retailerProductsApiClientWithRx.algoliaProductToRetailProduct(token, product)
        }

    /**
     * Same token check, but routed to productDataToRetailProduct.
     */
    fun linkNinjaProductToRetailProduct(product: ApiRequestProductDataForReferences): Single<ApiResponseRetailerProductReferences>? =
        authorizationToken?.takeIf { it.isNotBlank() }?.let { token ->
            ClientFactory.retailerProductsApiClientWithRx.productDataToRetailProduct(token, product)
        }
}
