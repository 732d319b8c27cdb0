/*
 * Merges a product-details API response into this publisher's products, then reports the outcome
 * on the main thread. Each product is matched to a detail by comparing stripped legacy IDs. Any
 * product left without details clears the shared haveAllDetails flag. A null or unsuccessful
 * response, or one without details, is logged and ends in onFailure.
 */
package com.cyrorio.liketoknowit.discover.model

import android.widget.TextView

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.productcard.model.ProductDetailsList
import com.cyrorio.liketoknowit.wishcollection.model.ProductDetails

import common.extensions.KotlinExtensions as CommonExtensions

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * haveAllDetails is a shared reference, so the caller sees the change; this function only ever
 * sets it to false, never back to true.
 */
internal fun LtkWithPublisher.fetchProductDetailsResult(
    apiDetailsResponse: ApiResponse<ProductDetailsList>?,
    haveAllDetails: Ref.BooleanRef,
    scope: LifecycleCoroutineScope,
    saleBanner: TextView,
    owner: LifecycleOwner,
    firstTry: Boolean,
    isMissingDetails: (Boolean) -> Unit,
    callback: GetProductsCallback?
) {
    if (apiDetailsResponse != null) {
        if (apiDetailsResponse.isSuccessful && apiDetailsResponse.data != null && apiDetailsResponse.data?.productDetails != null) {
            val details: List<ProductDetails> = apiDetailsResponse.data?.productDetails!!
            if (products != null) {
                // Only the first matching detail is applied to each product because of the break.
                // A product with no match keeps whatever productDetails it already had.
                for (product in products ?: emptyList()) {
                    for (d in details) {
                        val matches = with(KotlinExtensions) {
                            CommonExtensions.getStrippedLegacyId(d.id)
                                .eq(CommonExtensions.getStrippedLegacyId(product.productDetailsId))
                        }
                        if (matches) {
                            product.productDetails = productDetails(d)
                            product.imageUrl = d.imageUrl
                            break
                        }
                    }
                    if (product.productDetails == null) {
                        haveAllDetails.element = false
                    } else if (product.productDetails?.price == 0.0) {
                        product.productDetails?.price = product.productDetails?.localPrice
                    }
                }
            }
            // The sale banner is set before the outcome is reported, inside the same main-thread
            // coroutine.
            scope.launch(Dispatchers.Main) {
                setSaleBanner(saleBanner, owner)
                // On the first try, a missing detail calls isMissingDetails(true) instead of
                // onSuccess. On later tries, success is reported even if details are still
                // missing.
                if (firstTry && !haveAllDetails.element) {
                    isMissingDetails(true)
                } else {
                    callback?.onSuccess()
                }
            }
            return
        }
        Timber.d("noproducts: fetchProductDetails() successful? " + apiDetailsResponse.isSuccessful + ", data null? " + (apiDetailsResponse.data == null) + ", productDetails null? " + (apiDetailsResponse.data?.productDetails == null))
        scope.launch(Dispatchers.Main) { callback?.onFailure() }
        return
    }
    // A null response is logged with fixed values and treated as a failure.
    Timber.d("noproducts: fetchProductDetails() successful? null, data null? true, productDetails null? true")
    scope.launch(Dispatchers.Main) { callback?.onFailure() }
}
