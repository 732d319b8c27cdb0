/*
 * Loads publisher products for a list of ids by combining a products call, product-details calls
 * and an advertiser lookup, run concurrently inside one coroutine scope. Ids are cleaned and then
 * split: ids judged details-only go straight to product details, and the rest go to the products
 * call. When the products call yields items, their detail ids are fetched for enrichment alongside
 * the details-only ids, and everything is mapped with the advertisers. Otherwise every id is
 * retried through product details. The helper fetches turn failures into an empty result with a
 * failed flag and rethrow cancellation.
 */
package com.cyrorio.liketoknowit.publisher_flow.api

import android.content.Context
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory
import com.cyrorio.liketoknowit.discover.api.ProductsFetcher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.productcard.api.ProductDetailsFetcher
import com.cyrorio.liketoknowit.publisher_flow.api.response.Advertiser
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponsePublisherProductList
import com.cyrorio.liketoknowit.publisher_flow.api.response.mapPublisherProductDetails
import com.cyrorio.liketoknowit.publisher_flow.api.response.mapPublisherProducts
import com.cyrorio.liketoknowit.wishcollection.model.ProductDetails
import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.rx2.await
import timber.log.Timber

/**
 * Each collaborator defaults to one built from the context; the default fetchAdvertisers awaits
 * the Rx call and keys advertisers by id, so a later duplicate id replaces an earlier one.
 */
class PublisherProductListFetcher(
    context: Context,
    private val productsFetcher: ProductsFetcher = ProductsFetcher(context),
    private val productDetailsFetcher: ProductDetailsFetcher = ProductDetailsFetcher(context),
    internal val fetchAdvertisers: suspend (String) -> Map<String, Advertiser> = { token ->
        ClientFactory.pubV1ApiClientRx.fetchAdvertisersRx(token).await().mAdvertisers.associateBy { it.id }
    }
) {

    suspend fun fetch(authorizationToken: String, productIds: List<String>): ApiResponsePublisherProductList = coroutineScope {
        // Order of first occurrence is kept: for example ["a", " ", "a", "n_1"] becomes ["a",
        // "n_1"].
        val normalizedIds = productIds
            .asSequence()
            .filter { it.isNotBlank() }
            .distinct()
            .toList()
        // A request with no usable ids returns an empty response without starting any network
        // call.
        if (normalizedIds.isEmpty()) return@coroutineScope ApiResponsePublisherProductList()

        // Continuing the example, "n_1" goes to the details-only list and "a" goes to the products
        // list.
        val (requestedProductDetailsOnlyIds, productsIds) = normalizedIds.partition { isProductDetailsOnlyId(it) }

        // Start advertiser fetch concurrently
        val advertisersDeferred = async {
            try {
                fetchAdvertisers(authorizationToken)
            } catch (e: Throwable) {
                // Cancellation is rethrown so the scope can cancel normally; any other failure
                // becomes an empty map, so products still map without advertiser data.
                if (e is CancellationException) throw e
                Timber.e(e, "Failed to fetch advertisers for publisher products")
                emptyMap()
            }
        }

        // Ids that are not details-only go through the /products call
        val productsResult = if (productsIds.isEmpty()) {
            // When every id is details-only, this empty result sends control to the fallback
            // branch, which then fetches details for exactly those ids.
            FetchResult<Product>(emptyList(), failed = false)
        } else {
            fetchProductsResult(
                productIds = productsIds.toTypedArray(),
                failureLogMessage = "Failed to fetch publisher products, falling back to product details"
            )
        }

        if (productsResult.data.isNotEmpty()) {
            val products = productsResult.data
            val advertisers = advertisersDeferred.await()

            // Parallel product details calls (enrichment + direct-entry)
            val productDetailIds = products
                .mapNotNull { product ->
                    product.productDetailsId
                        ?.takeIf(String::isNotBlank)
                }
                .distinct()
            // Enrichment and direct-entry detail calls run in parallel; a failure in either only
            // drops that data rather than failing the request.
            val enrichmentProductDetailsDeferred = async {
                fetchProductDetails(
                    productIds = productDetailIds,
                    failureLogMessage = "Failed to fetch product details for enrichment, proceeding without"
                )
            }
            val directProductDetailsDeferred = async {
                fetchProductDetails(
                    productIds = requestedProductDetailsOnlyIds,
                    failureLogMessage = "Failed to fetch direct product details, proceeding without"
                )
            }

            val priceHistoryAndImagesByDetailsId = enrichmentProductDetailsDeferred.await()
            val mapped = mapPublisherProducts(products, priceHistoryAndImagesByDetailsId, advertisers)

            val directProductDetails = directProductDetailsDeferred.await()
            if (directProductDetails.isNotEmpty()) {
                // Direct-entry details are appended after the mapped products, so they appear last
                // in the result.
                mapped.addAll(mapPublisherProductDetails(directProductDetails, advertisers))
            }
            mapped
        } else {
            // Fallback: /products failed or returned empty — fetch details for ALL ids
            val productDetailsDeferred = async {
                // The fallback asks for details of all normalized ids, including those already
                // sent to the products call.
                fetchProductDetailsResult(
                    productIds = normalizedIds,
                    failureLogMessage = "Failed to fetch product details fallback"
                )
            }
            val advertisers = advertisersDeferred.await()
            val productDetailsResult = productDetailsDeferred.await()

            if (normalizedIds.isNotEmpty() && productDetailsResult.data.isEmpty()) {
                val detailsFailed = productDetailsResult.failed
                val hadProductsCandidates = productsIds.isNotEmpty()
                val productsFailed = productsResult.failed
                // Example: with productsIds ["a"], a successful but empty products call and a
                // failed details call, productsFailed is false, so no exception is thrown and an
                // empty list is mapped instead.
                if (detailsFailed && (!hadProductsCandidates || productsFailed)) {
                    throw IllegalStateException("Failed to fetch publisher products for non-empty request")
                }
            }

            mapPublisherProductDetails(productDetailsResult.data, advertisers)
        }
    }

    // The flag separates a call that failed from one that succeeded with no items, which the
    // fallback check relies on.
    internal data class FetchResult<T>(val data: List<T>, val failed: Boolean)

    internal fun isProductDetailsOnlyId(productId: String): Boolean {
        /**
         * For example "n_42" and "x:y" are details-only, while "123" goes through the products
         * call.
         */
        return productId.startsWith("n_") || productId.contains(':')
    }

    internal suspend fun fetchProductDetails(
        productIds: List<String>,
        failureLogMessage: String
    ): List<ProductDetails> {
        return fetchProductDetailsResult(productIds, failureLogMessage).data
    }

    internal suspend fun fetchProductDetailsResult(
        productIds: List<String>,
        failureLogMessage: String
    ): FetchResult<ProductDetails> {
        // Empty input skips the network and counts as success, not failure.
        if (productIds.isEmpty()) {
            return FetchResult(emptyList(), failed = false)
        }
        return try {
            val productDetailsList = productDetailsFetcher.fetchProductDetailsRx(productIds.toTypedArray()).await()
            // mergePriceHistory runs on the whole response before the details array is copied out.
            productDetailsList.mergePriceHistory()
            // A null details array counts as a successful empty result.
            FetchResult(productDetailsList.productDetails?.toList() ?: emptyList(), failed = false)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Timber.w(e, failureLogMessage)
            FetchResult(emptyList(), failed = true)
        }
    }

    internal suspend fun fetchProductsResult(
        productIds: Array<String>,
        failureLogMessage: String
    ): FetchResult<Product> {
        return try {
            val products = productsFetcher.fetchProductsRx(productIds).await()
            // A null response or null products array counts as success with no items, which still
            // sends fetch into the details fallback.
            FetchResult(products?.products?.toList() ?: emptyList(), failed = false)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Timber.w(e, failureLogMessage)
            FetchResult(emptyList(), failed = true)
        }
    }
}
