/*
 * Supplies product screens with product details, recently shopped products, checkout calls and
 * review placeholders by wrapping two fetchers. The LiveData methods launch work on the IO
 * dispatcher of the caller's scope. They attach the fetcher's LiveData as a one-shot source of a
 * MainThreadMediatorLiveData and repost its single result. The recently shopped and checkout
 * Singles are subscribed on io and observed on the Android main thread. fetchProductDetailsRx
 * first asks getProductDetails for local entries, sends missing ids to the network in batches of
 * at most 24, and converts local entries to the wishcollection model through productDetails.
 */
package com.cyrorio.liketoknowit.productcard

import androidx.lifecycle.LiveData

import com.google.gson.JsonObject
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.error.ApiError
import com.cyrorio.liketoknowit.app.AbstractRepository
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.productcard.api.ProductDetailsFetcher
import com.cyrorio.liketoknowit.productcard.model.CheckoutServiceDetails
import com.cyrorio.liketoknowit.productcard.model.ProductDetailsList
import com.cyrorio.liketoknowit.productcard.model.ProductReviewVariantPoliciesResponse
import com.cyrorio.liketoknowit.productcard.model.ProductReviewVariantResponse
import com.cyrorio.liketoknowit.recentlyshoppedcarousel.api.RecentlyShoppedProductFetcher
import com.cyrorio.liketoknowit.recentlyshoppedcarousel.model.RecentlyShoppedProduct
import com.cyrorio.liketoknowit.recentlyshoppedcarousel.model.RecentlyShoppedProductDetails
import com.cyrorio.liketoknowit.recentlyshoppedcarousel.model.RecentlyShoppedProductsList
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData

import common.extensions.KotlinExtensions.toDoubleOrZero

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import models.ProductDetails

import timber.log.Timber

/**
 * Declares no fields besides the two fetchers; every call goes through one of them or returns
 * freshly built objects.
 */
class ProductDetailsRepository(
    private val productDetailsFetcher: ProductDetailsFetcher,
    private val recentlyShoppedProductsFetcher: RecentlyShoppedProductFetcher
) : AbstractRepository() {

    /**
     * Returns a new empty list whatever ids are given, so fetchProductDetailsRx finds no local
     * entries and treats every id as missing.
     */
    private fun getProductDetails(ids: Array<String>): List<ProductDetails>? = ArrayList()

    fun fetchProductDetails(
        ids: Array<String>,
        lifeCycleScope: CoroutineScope
    ): LiveData<ApiResponse<ProductDetailsList>> {
        val data = MainThreadMediatorLiveData<ApiResponse<ProductDetailsList>>(lifeCycleScope)
        lifeCycleScope.launch(Dispatchers.IO) {
            // The ids array is copied through a list, so the fetcher gets its own array rather
            // than the caller's.
            val fetcherResponse =
                productDetailsFetcher.fetchProductDetails(ids.toList().toTypedArray())

            // The observer removes its source on the first emission, so only one fetcher result is
            // reposted for this call.
            data.addSource(fetcherResponse) { response ->
                data.removeSource(fetcherResponse)
                val productDetailsList = if (response != null && response.isSuccessful) {
                    // mergePriceHistory runs on the response data before the emptiness check; null
                    // data skips it.
                    response.data?.mergePriceHistory()
                    if(!response.data?.productDetails.isNullOrEmpty()) {
                        lifeCycleScope.launch(Dispatchers.IO) {
                            // Nothing is persisted here yet
                        }
                        // Non-empty results are forwarded with the original status, data, error
                        // and meta; the coroutine launched just above has an empty body.
                        ApiResponse(response.status, response.data, response.apiError, response.meta)
                    } else {
                        // A success with null or empty productDetails keeps status, error and meta
                        // but swaps in a ProductDetailsList whose productDetails is an empty
                        // ArrayList, so observers never see null details here.
                        ApiResponse(response.status, ProductDetailsList().apply { productDetails = ArrayList() }, response.apiError, response.meta)
                    }
                } else {
                    // Return an empty list when the whole request failed
                    ApiResponse(
                        ApiResponse.Status.SUCCESS,
                        ProductDetailsList().apply { productDetails = ArrayList() }
                    )
                }
                // Null or unsuccessful responses arrive here as SUCCESS with an empty list and no
                // ApiError, so observers receive an empty list instead of the fetcher's error.
                data.postValue(productDetailsList)
            }
        }
        return data
    }

    // Currently a no-op
    private fun saveProductDetails(detailsList: List<ProductDetails>) {}

    /**
     * Returns null when the fetcher returns null; otherwise the request runs on the io scheduler
     * and its result is delivered on the Android main thread.
     */
    fun fetchRecentlyShoppedProductsRx(): Single<RecentlyShoppedProductsList>? {
        return recentlyShoppedProductsFetcher.fetchRecentlyShoppedProductsListRx()
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
    }

    fun saveRecentlyShoppedProduct(
        lifeCycleScope: CoroutineScope,
        product: Product,
        ltk: Ltk
    ): MainThreadMediatorLiveData<ApiResponse<RecentlyShoppedProduct>> {
        // build and return api wrapper object
        val response = MainThreadMediatorLiveData<ApiResponse<RecentlyShoppedProduct>>(lifeCycleScope)
        lifeCycleScope.launch(Dispatchers.IO) {
            // Both ids are trimmed before the check, so an id of only spaces counts as blank, and
            // a null publisherId becomes an empty string.
            val productIdTrimmed = product.id.trim()
            val profileIdTrimmed = ltk.publisherId?.trim().orEmpty()
            if (productIdTrimmed.isEmpty() || profileIdTrimmed.isEmpty()) {
                // Logged ids are cut to 32 characters.
                Timber.tag("RecentProducts").w(
                    "saveRecentlyShoppedProduct skipped (avoids recent_products 400): blank productId=%s or profileId=%s",
                    product.id.take(32),
                    ltk.publisherId?.take(32)
                )
                // The error is posted and the coroutine returns, so no request is made when either
                // id is blank.
                response.postValue(
                    ApiResponse.error(
                        ApiError("Missing product id or creator profile id")
                    )
                )
                return@launch
            }
            val productDetails = RecentlyShoppedProductDetails(
                productId = productIdTrimmed,
                profileId = profileIdTrimmed
            )
            val fetcherResponse =
                recentlyShoppedProductsFetcher.saveRecentlyShoppedProduct(productDetails)
            // If the fetcher returns null, no source is added and the returned LiveData never
            // receives a value.
            fetcherResponse?.let {
                // One-shot source: the first result is reposted and the source detached.
                response.addSource(fetcherResponse) { result ->
                    response.removeSource(fetcherResponse)
                    response.postValue(result)
                }
            }
        }
        return response
    }

    /**
     * Emits a default-constructed ProductReviewVariantResponse at once without calling either
     * fetcher; fetchPoliciesRx does the same with ProductReviewVariantPoliciesResponse.
     */
    fun fetchProductVariantsRx(): Single<ProductReviewVariantResponse> {
        return Single.just(ProductReviewVariantResponse())
    }

    fun fetchPoliciesRx(): Single<ProductReviewVariantPoliciesResponse> {
        return Single.just(ProductReviewVariantPoliciesResponse())
    }

    /**
     * Unlike fetchProductDetailsRx, this sets the schedulers itself: io for the request, the
     * Android main thread for the result.
     */
    fun callCheckoutServiceRx(checkoutServiceDetails: CheckoutServiceDetails): Single<JsonObject> =
        productDetailsFetcher.callCheckoutServiceRx(checkoutServiceDetails)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    fun fetchProductDetailsRx(ids: List<String>): Single<ProductDetailsList> {
        val fetchedProductDetails = getProductDetails(ids.toTypedArray())
        val localSet = fetchedProductDetails?.toMutableList() ?: emptyList()
        val localIds = localSet.map { it.id }.toSet()
        // List minus Set drops every id found locally; the rest keep their order, duplicates
        // included, so a repeated missing id is requested more than once.
        val idsToFetch = ids - localIds
        // 1 to 24 missing ids go to the network in one request, and 25 or more (say 30) go in
        // batches of 24 whose results are merged. With 0, the local entries are returned instead,
        // and with no local entries that is an empty ProductDetailsList.
        return if (idsToFetch.size in 1..24) {
            productDetailsFetcher.fetchProductDetailsRx(
                idsToFetch.toTypedArray()
            )
        } else if (idsToFetch.size > 24) {
            // For example, 50 missing ids are chunked into 24, 24 and 2, giving three requests;
            // zip waits for all of them and fails if any batch fails.
            Single.zip(idsToFetch.chunked(24).map { productDetailsFetcher.fetchProductDetailsRx(it.toTypedArray()) }) { results ->
                val batches = results.map { it as ProductDetailsList }
                ProductDetailsList().apply {
                    // Null lists in a batch count as empty, and the merged lists keep batch order.
                    productDetails = batches.flatMap { it.productDetails.orEmpty() }
                    priceHistories = batches.flatMap { it.priceHistories.orEmpty() }
                    productList = batches.flatMap { it.productList.orEmpty() }
                }
            }
        } else if (localSet.isNotEmpty()) {
            // Local entries are converted to the wishcollection model before wrapping; only
            // productDetails is set, leaving the other fields of the new ProductDetailsList at
            // their defaults.
            val productDetailsList = localSet.map { it ->
                productDetails(it)
            }
            val productDetails = ProductDetailsList()
            productDetails.productDetails = productDetailsList
            Single.just(productDetails)

        } else {
            // localSet is empty here, so this yields a ProductDetailsList whose productDetails is
            // an empty list.
            val productDetailsList = localSet.map { it ->
                productDetails(it)
            }
            val productDetails = ProductDetailsList()
            productDetails.productDetails = productDetailsList
            Single.just(productDetails)
        }
    }

    /**
     * Maps a models.ProductDetails to the wishcollection ProductDetails, filling missing or
     * non-positive prices from fallbacks so that currentPrice and previousPrice are always set.
     */
    private fun productDetails(pd: ProductDetails) : com.cyrorio.liketoknowit.wishcollection.model.ProductDetails{

        // A null or empty percentChange becomes "0.0".
        val percentChangeStr = if (pd.percentChange.isNullOrEmpty()) "0.0" else pd.percentChange!!
        // Prefer the sale price, then the current price, then the list price
        val currentPrice = pd.minSalePrice.toDoubleOrZero().takeIf { it > 0.0 }
            ?: pd.currentPrice?.takeIf { it > 0.0 }
            ?: pd.price?.takeIf { it > 0.0 }
            ?: 0.0
        // previousPrice prefers a positive minPrice, then a positive previousPrice, then
        // currentPrice. For example, minSalePrice "0", a null currentPrice and price 40.0 give
        // currentPrice 40.0, and with no positive minPrice or previousPrice, previousPrice is also
        // 40.0.
        val previousPrice = pd.minPrice.toDoubleOrZero().takeIf { it > 0.0 }
            ?: pd.previousPrice?.takeIf { it > 0.0 }
            ?: currentPrice

        // minPrice falls back to previousPrice as a string (40.0 becomes "40.0"), minSalePrice is
        // dropped unless it parses above zero, and retailerIds is copied into a new ArrayList
        // without nulls.
        return  com.cyrorio.liketoknowit.wishcollection.model.ProductDetails(
            id = pd.id,
            name = pd.name,
            advertiserName = pd.advertiserName,
            advertiserParentId = pd.advertiserParentId,
            price = pd.price ?: currentPrice,
            localPrice = pd.localPrice,
            currency = pd.currency,
            retailerId = pd.retailerId,
            retailerIds = ArrayList(pd.retailerIds.filterNotNull()),
            retailers = pd.retailers,
            catalogRetailerProductId = pd.catalogRetailerProductId,
            catalogRetailerProductActive = pd.catalogRetailerProductActive,
            catalogRetailerProductUpdatedAt = pd.catalogRetailerProductUpdatedAt,
            minPrice = pd.minPrice ?: previousPrice.toString(),
            minSalePrice = pd.minSalePrice?.takeIf { it.toDoubleOrZero() > 0.0 },
            maxPrice = pd.maxPrice,
            maxSalePrice = pd.maxSalePrice,
            hasVariants = pd.hasVariants,
            available = pd.available,
            percentChange = percentChangeStr,
            imageUrl = pd.imageUrl,
            topLevelCategory = pd.topLevelCategory,
            backInStockDate = pd.backInStockDate,
            priceDropDate = pd.priceDropDate,
            currentPrice = currentPrice,
            previousPrice = previousPrice
        )
    }
}
