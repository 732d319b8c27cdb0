/*
 * Runs product-screen requests through the repository with RxJava and sends each result on to its
 * caller. A checkout result sets the loading and warning-toast state on the passed
 * ProductVariantsVM. When the result holds a usable URL, it also posts a ShopifyCheckoutEvent on
 * MainBus. Either way, it logs an order-created event. Variant and policy results reach a
 * DealNotifyDelegate as a GENERIC notification with an item count and the response object. On
 * error, the count is 0 and the object is null.
 */
package com.cyrorio.liketoknowit.productcard.model

import android.app.Application

import com.google.gson.JsonObject
import com.cyrorio.liketoknowit.app.RsViewModel
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.deals.DealNotifyDelegate
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.productvariants.ProductVariantsVM
import com.cyrorio.liketoknowit.notify.NotifyType
import com.cyrorio.liketoknowit.productcard.ProductDetailsRepository
import com.cyrorio.liketoknowit.productcard.ShopifyCheckoutEvent
import com.cyrorio.liketoknowit.utilities.MainBus

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

import org.json.JSONException
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

class ProductVariantsViewModel(application: Application) : RsViewModel<ProductReviewVariantResponse>(application),
    KoinComponent {
    /**
     * Koin's inject() resolves the repository lazily, on its first use inside one of the calls
     * below.
     */
    private val productDetailsRepository: ProductDetailsRepository by inject()

    /**
     * Starts the Shopify checkout.
     * @param checkoutServiceDetails details sent to the checkout service
     * Subscribe will specify whether the checkout was successful or not and fire the event accordingly.
     */
    fun callCheckoutServiceRx(checkoutServiceDetails: CheckoutServiceDetails, productVariantsVM: ProductVariantsVM) {
        val disposable = CompositeDisposable()
        val observable = productDetailsRepository.callCheckoutServiceRx(checkoutServiceDetails)
        // Both callbacks clear isLoading and log "/rstyle/order-created". A toast shows on error,
        // and on success when no checkout URL can be used.
        observable.subscribeBy(
            onError = { e ->
                Timber.e(e, "callCheckoutServiceRx: data onError callCheckoutServiceRx() , ${e.message}")
                productVariantsVM.showCheckoutWarningToast.value = true
                productVariantsVM.isLoading.value = false
                // Log Shopify Order Created Error Event
                val checkoutResponseAttributes = JSONObject()
                try {
                    // org.json drops a key that is put with a null value, so the error event
                    // carries no checkout-type.
                    checkoutResponseAttributes.put("checkout-type", null)
                } catch (exp: JSONException) {
                    // A JSONException is only logged, and the event is still sent with whatever
                    // attributes were set.
                    Timber.e(exp, exp.cause.toString())
                }
                Eventing.logEvent("/rstyle/order-created", checkoutResponseAttributes)
            },
            onSuccess = { checkoutServiceResponse: JsonObject ->
                Timber.d("callCheckoutServiceRx: data onSuccess callCheckoutServiceRx() , $checkoutServiceResponse")
                var checkoutType: String? = null
                var checkoutSuccess = false
                if (checkoutServiceResponse.has("checkout") && checkoutServiceResponse.get("checkout").isJsonObject) {
                    // "checkout" is read only when it is an object; getAsJsonObject would throw
                    // ClassCastException for any other value.
                    val checkoutJson = checkoutServiceResponse.getAsJsonObject("checkout")
                    // A missing, null or non-primitive checkout_url falls through to the failure
                    // branch instead of throwing.
                    if (checkoutJson.has("checkout_url") && checkoutJson.get("checkout_url").isJsonPrimitive) {
                        // Only a primitive value is read; asString on a JSON null or non-primitive
                        // value throws instead of returning null.
                        val webUrl = checkoutJson.get("checkout_url").asString
                        Timber.d("Shopify webUrl: ${webUrl ?: "webUrl null"}")
                        if (webUrl != null && webUrl.startsWith("http")) {
                            // do checkout
                            val globalSearchHeaderViewModel =
                                ScreenNavigation.globalSearchHeaderState.value
                            // The search header is hidden before the checkout event is posted.
                            globalSearchHeaderViewModel.hideGlobalSearch()
                            // The event carries the checkout URL and the brand of the current
                            // retailer product, with null replaced by an empty string. It also
                            // carries the flag true.
                            MainBus.sBus.post(
                                ShopifyCheckoutEvent(
                                    webUrl,
                                    productVariantsVM.retailerProductResponse.value.brand.orEmpty(),
                                    true
                                )
                            )
                            // Only this path sets a checkout type and marks success. Every other
                            // branch leaves checkoutType null, so the toast is shown.
                            checkoutType = "buy_now"
                            checkoutSuccess = true
                        } else {
                            // something wrong with web url
                            checkoutSuccess = false
                        }
                    } else {
                        // checkout url not found
                        checkoutSuccess = false
                    }
                } else {
                    // checkout key not found
                    checkoutSuccess = false
                }
                if (!checkoutSuccess) {
                    // some error occurred
                    productVariantsVM.showCheckoutWarningToast.value = true
                }
                productVariantsVM.isLoading.value = false

                // Log Shopify Order Created Event
                val checkoutResponseAttributes = JSONObject()
                try {
                    // On a failed checkout, checkoutType is still null here, so the event is
                    // logged without checkout-type, as on the error path.
                    checkoutResponseAttributes.put("checkout-type", checkoutType)
                } catch (e: JSONException) {
                    Timber.e(e, e.cause.toString())
                }
                Eventing.logEvent("/rstyle/order-created", checkoutResponseAttributes)
            }
        ).addTo(disposable)
    }

    /**
     * Delivers the variants response to notifyDelegate. The third argument is the variant count,
     * and the fourth is the response.
     */
    fun fetchProductVariants(id: String, notifyDelegate: DealNotifyDelegate) {
        val disposable = CompositeDisposable()
        val observable = productDetailsRepository.fetchProductVariantsRx()

        observable.subscribeBy(
            onError = {
                notifyDelegate.notifyChange(NotifyType.GENERIC, 0, 0, null)
            },
            onSuccess = {
                notifyDelegate.notifyChange(NotifyType.GENERIC, 0, it.retailerProduct?.variants?.size ?: 0, it)
            }
        ).addTo(disposable)
    }

    /**
     * Follows the same pattern as fetchProductVariants, reporting the number of policies with the
     * response and reporting 0 with null on error.
     */
    fun fetchPolicies(retailerId: String, retailerUrl: String, notifyDelegate: DealNotifyDelegate) {
        val disposable = CompositeDisposable()
        val observable = productDetailsRepository.fetchPoliciesRx()

        observable.subscribeBy(
            onError = {
                notifyDelegate.notifyChange(NotifyType.GENERIC, 0, 0, null)
            },
            onSuccess = {
                notifyDelegate.notifyChange(NotifyType.GENERIC, 0, it.policies.size, it)
            }
        ).addTo(disposable)
    }
}
