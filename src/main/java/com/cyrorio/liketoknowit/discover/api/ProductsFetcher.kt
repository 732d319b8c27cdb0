/*
 * Calls the products endpoint with the fetcher's authorizationToken, through either the LiveData
 * client or the Rx client that ClientFactory holds; results come back untouched.
 */
package com.cyrorio.liketoknowit.discover.api

import android.content.Context

import androidx.lifecycle.LiveData

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.BaseApiFetcher
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta
import com.cyrorio.liketoknowit.discover.api.model.Products

import io.reactivex.Single

/**
 * A null context throws NullPointerException here, at construction.
 */
class ProductsFetcher(context: Context?) : BaseApiFetcher<LtksMainDelta>(context!!) {
    fun fetchProducts(productIds: Array<String>): LiveData<ApiResponse<Products>> =
        ClientFactory.productsApiClient.fetchProducts(authorizationToken = authorizationToken, productIds = productIds)

    /**
     * Uses productsApiClientRx, a different ClientFactory client from the one fetchProducts uses.
     */
    fun fetchProductsRx(productIds: Array<String>): Single<Products> =
        ClientFactory.productsApiClientRx.fetchProductsRx(authorizationToken = authorizationToken, productIds = productIds)
}
