/*
 * Loads product details for product cards and posts them through LiveData:
 * loadSingleProductDetails fills one Product and posts to resultSource, while loadProductDetails
 * fills a list and posts to the inherited result. Both resolve a lookup id per product and skip
 * the repository when there is none. Otherwise they observe the repository's LiveData once, copy
 * matching details into the Product objects in place, set those products as productList and repost
 * the response.
 */
package com.cyrorio.liketoknowit.productcard.model

import android.app.Application

import androidx.lifecycle.viewModelScope

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.app.RsViewModel
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.ltkviewer.ApiResponseReviews
import com.cyrorio.liketoknowit.productcard.ProductDetailsRepository
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import com.cyrorio.liketoknowit.wishcollection.model.ProductDetails

import common.extensions.KotlinExtensions.getStrippedLegacyId
import common.extensions.KotlinExtensions.toDoubleOrZero

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

/**
 * Every debug line from this class shares this Timber tag, so filtering on it shows the whole
 * details-lookup trace.
 */
private const val GENCHAT_PRODUCT_DETAILS_TRACE_TAG = "GenChatProductDetailsTrace"

class ProductCardViewModel(application: Application) :
        RsViewModel<ProductDetailsList>(application), KoinComponent {

    private val productDetailsRepository: ProductDetailsRepository by inject()

    var resultSource: MainThreadMediatorLiveData<ApiResponse<ProductDetailsList>> = MainThreadMediatorLiveData(viewModelScope)
    var resultReviewSource: MainThreadMediatorLiveData<ApiResponse<ApiResponseReviews>> = MainThreadMediatorLiveData(viewModelScope)

    /**
     * Prefers productDetailsId and falls back to productReferenceId, treating blank strings like
     * null; an empty productDetailsId with reference "r1" yields "r1", and null comes back when
     * both are blank.
     */
    private fun productDetailsLookupId(product: Product): String? =
            product.productDetailsId?.takeIf { it.isNotBlank() }
                    ?: product.productReferenceId?.takeIf { it.isNotBlank() }

    fun loadSingleProductDetails(product: Product) {
        Timber.tag(GENCHAT_PRODUCT_DETAILS_TRACE_TAG).d(
            "ProductCardViewModel.loadSingleProductDetails lookupId=%s",
            productDetailsLookupId(product)
        )
        val id = productDetailsLookupId(product)
        if (id.isNullOrBlank()) {
            // With no usable id the product is posted unchanged as SUCCESS, so observers still
            // receive it.
            resultSource.postValue(ApiResponse(ApiResponse.Status.SUCCESS, ProductDetailsList(productList = mutableListOf(product))))
        } else {
            val productDetailsData = productDetailsRepository.fetchProductDetails(arrayOf(id), viewModelScope)
            // The source is removed on its first emission, so each call handles exactly one
            // response.
            resultSource.addSource(productDetailsData) { productDetailsResponse ->
                resultSource.removeSource(productDetailsData)
                productDetailsResponse?.let {
                    // Only the first returned entry is used, since one id was requested; on
                    // failure or an empty list the product keeps its old details.
                    if (it.isSuccessful && it.data != null) {
                        if (!it.data?.productDetails.isNullOrEmpty()) {
                            it.data?.productDetails?.get(0)?.let { pd1 ->
                                product.productDetails = productDetails(pd1)
                            }
                        }
                    }
                    // productList is set even on a failed response that carries data; a null
                    // response is posted as null.
                    it.data?.productList = mutableListOf(product)
                }
                resultSource.postValue(productDetailsResponse)
            }
        }
    }

    private fun productDetails(pd1: ProductDetails): models.ProductDetails? = pd1.toNewProductDetails()

    /**
     * Missing details or a blank name always need a refresh. History counts when minPrice and
     * minSalePrice, or previousPrice and currentPrice, are both positive. Example: price 20 with
     * percentChange "0.1" and no history prices returns true at the flagged-change check; price 0
     * with minPrice 10 and minSalePrice 8 returns false.
     */
    private fun needsProductDetailsRefresh(product: Product): Boolean {
        val details = product.productDetails ?: return true
        if (details.name.isNullOrBlank()) return true

        val hasPrice = (details.price ?: 0.0) > 0.0 || (details.localPrice ?: 0.0) > 0.0
        val hasPriceHistory = (((details.minPrice.toDoubleOrZero()) > 0.0) && (details.minSalePrice.toDoubleOrZero()) > 0.0) ||
                ((details.previousPrice ?: 0.0) > 0.0 && (details.currentPrice ?: 0.0) > 0.0)
        val missingPriceHistory = (details.pricePercentChange ?: 0.0) == 0.0 &&
                details.percentChange.toDoubleOrZero() == 0.0 &&
                details.priceDropDate.isNullOrBlank()

        // A price change is flagged but the prices backing it are missing
        if (!missingPriceHistory && !hasPriceHistory) return true
        return !hasPrice && !hasPriceHistory
    }


    fun loadProductDetails(products: List<Product>) {
        // Only incomplete products drive the request, but the response is later matched against
        // every product in the list.
        val productsNeedingDetails = products.filter { needsProductDetailsRefresh(it) }
        // Products needing details but lacking any usable id cannot be fetched and are only
        // counted for the trace logs.
        val unresolvedMissingDetails = productsNeedingDetails.count { productDetailsLookupId(it).isNullOrBlank() }
        // Duplicates collapse so each id is requested once; products sharing an id all receive the
        // same matched details.
        val fetchIds = productsNeedingDetails.mapNotNull { productDetailsLookupId(it) }.distinct()
        Timber.tag(GENCHAT_PRODUCT_DETAILS_TRACE_TAG).d(
            "ProductCardViewModel.loadProductDetails products=%d needsRefresh=%d fetchIds=%d unresolvedMissingIds=%d",
            products.size,
            productsNeedingDetails.size,
            fetchIds.size,
            unresolvedMissingDetails
        )

        // Nothing to fetch, so the original products are posted as SUCCESS without calling the
        // repository.
        if (fetchIds.isEmpty()) {
            result.postValue(ApiResponse(ApiResponse.Status.SUCCESS, ProductDetailsList(productList = products.toMutableList())))
            return
        }

        val productDetailsData = productDetailsRepository.fetchProductDetails(fetchIds.toTypedArray(), viewModelScope)
        result.addSource(productDetailsData) { productDetailsResponse ->
            result.removeSource(productDetailsData)
            if (productDetailsResponse?.isSuccessful == true) {
                if (productDetailsResponse.data?.productDetails != null) {
                    products.forEach { product ->
                        val productDetailsId = productDetailsLookupId(product) ?: return@forEach
                        productDetailsResponse.data?.productDetails?.firstOrNull {
                            // Both ids pass through getStrippedLegacyId before eq, and the first
                            // matching entry wins.
                            getStrippedLegacyId(productDetailsId).eq(getStrippedLegacyId(it.id))
                        }?.let { details ->
                            product.productDetails = productDetails(details)
                        }
                    }
                }
            }
            val successes = productDetailsResponse?.data?.productDetails?.count() ?: 0
            val detailsLoaded = products.count { it.productDetails != null }
            Timber.tag(GENCHAT_PRODUCT_DETAILS_TRACE_TAG).d(
                "ProductCardViewModel.loadProductDetails detailsReturned=%d products=%d detailsLoaded=%d unresolvedMissingIds=%d",
                successes,
                products.size,
                detailsLoaded,
                unresolvedMissingDetails
            )
            // At most 10 returned entries are logged, bounding the trace output.
            productDetailsResponse?.data?.productDetails?.take(10)?.forEach { details ->
                Timber.tag(GENCHAT_PRODUCT_DETAILS_TRACE_TAG).d(
                    "ProductCardViewModel.returnedDetail id=%s name=%s price=%s minPrice=%s minSalePrice=%s currentPrice=%s previousPrice=%s percentChange=%s",
                    details.id,
                    details.name,
                    details.price,
                    details.minPrice,
                    details.minSalePrice,
                    details.currentPrice,
                    details.previousPrice,
                    details.percentChange
                )
            }
            // The full input list, including products that needed no refresh, becomes productList.
            productDetailsResponse?.data?.productList = products.toMutableList()
            // A null response is replaced by an ERROR response, so this callback always posts a
            // value.
            result.postValue(productDetailsResponse ?: ApiResponse(ApiResponse.Status.ERROR))
        }
    }
}
