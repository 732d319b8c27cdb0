/*
 * Wraps the two recently shopped calls of RecentlyShoppedProductsApiClient behind the signed-in
 * user's authorization token from BaseApiFetcher. When the token is null, neither call is made and
 * each method returns null, so a caller must treat a missing result as nobody signed in, not as an
 * empty list. The list call always asks for one page of PAGE_SIZE products. The save call hands
 * back the client's LiveData as it is.
 */
package com.cyrorio.liketoknowit.recentlyshoppedcarousel.api

import android.content.Context
import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.BaseApiFetcher
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory
import com.cyrorio.liketoknowit.recentlyshoppedcarousel.model.RecentlyShoppedProduct
import com.cyrorio.liketoknowit.recentlyshoppedcarousel.model.RecentlyShoppedProductDetails
import com.cyrorio.liketoknowit.recentlyshoppedcarousel.model.RecentlyShoppedProductsList
import io.reactivex.Single

/**
 * Reads and records the user's recently shopped products; null when no one is signed in.
 */
class RecentlyShoppedProductFetcher(context: Context) : BaseApiFetcher<RecentlyShoppedProductsList>(context) {

    /**
     * Retrofit's Rx Single sends the request only when it is subscribed, so nothing goes out until
     * the caller subscribes.
     */
    fun fetchRecentlyShoppedProductsListRx(): Single<RecentlyShoppedProductsList>? =
        authorizationToken?.let { ClientFactory.recentlyViewedProductsApiClientRx.fetchRecentlyShoppedProductsRx(it, PAGE_SIZE) }

    fun saveRecentlyShoppedProduct(details: RecentlyShoppedProductDetails): LiveData<ApiResponse<RecentlyShoppedProduct>>? =
        authorizationToken?.let { ClientFactory.recentlyViewedProductsApiClient.saveRecentlyShoppedProduct(it, details) }

    companion object {
        /**
         * Sent as the limit query parameter, so one fetch asks for at most 20 products.
         */
        private const val PAGE_SIZE = 20
    }
}
