/*
 * A thin wrapper that adds authorizationToken to each product-card call and picks the Retrofit
 * client. The LiveData client serves fetchProductDetails, and the Rx client serves the Single
 * calls.
 */
package com.cyrorio.liketoknowit.productcard.api

import android.content.Context
import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.BaseApiFetcher
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory
import com.cyrorio.liketoknowit.productcard.model.CheckoutServiceDetails
import com.cyrorio.liketoknowit.productcard.model.ProductDetailsList
import com.google.gson.JsonObject
import io.reactivex.Single

/**
 * Reads product details (prices, availability) and starts retailer checkouts.
 */
class ProductDetailsFetcher(context: Context) : BaseApiFetcher<ProductDetailsList>(context) {

    /**
     * Always sends the default includes, so price histories come back; the answer arrives as
     * LiveData.
     */
    fun fetchProductDetails(ids: Array<String>): LiveData<ApiResponse<ProductDetailsList>> =
        ClientFactory.productDetailsApiClient.fetchProductDetails(authorizationToken, ids)

    /**
     * Same request as fetchProductDetails, returned as a Single that emits once or errors.
     */
    fun fetchProductDetailsRx(ids: Array<String>): Single<ProductDetailsList> =
        ClientFactory.productDetailsApiClientRx.fetchProductDetailsRx(authorizationToken, ids)

    /** The checkout for [details]; the answer holds "checkout" with its "checkout_url". */
    fun callCheckoutServiceRx(details: CheckoutServiceDetails): Single<JsonObject> =
        ClientFactory.productDetailsApiClientRx.callCheckoutServiceRx(authorizationToken, details)
}
