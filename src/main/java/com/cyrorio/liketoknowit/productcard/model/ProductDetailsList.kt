/*
 * Holds the Gson-mapped product details, price histories and products of a details response, and
 * folds histories into details. mergePriceHistory pairs each details entry with the first history
 * whose id matches through idsEqual, copying prices only when they agree with the stored percent
 * change.
 */
package com.cyrorio.liketoknowit.productcard.model

import com.google.gson.annotations.SerializedName
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.publisher_flow.draftdata.DraftDataViewModel
import com.cyrorio.liketoknowit.wishcollection.model.ProductDetails

import java.io.Serializable

import kotlin.math.abs

import models.PriceHistory

class ProductDetailsList(
        @SerializedName("product_details") var productDetails: List<ProductDetails>? = ArrayList(),
        @SerializedName("price_histories") var priceHistories: List<PriceHistory>? = ArrayList(),
        @SerializedName("products") var productList: List<Product>? = ArrayList()
) : Serializable {

    fun mergePriceHistory() {
        productDetails?.forEach { productDetail ->
            val priceHistory = priceHistories?.firstOrNull { history ->
                history.productDetailsId.eq(productDetail.id)
                idsEqual(history.productDetailsId, productDetail.id)
            }
            // Compares the change computed from the prices with the stored fraction scaled to
            // percent: current 80 and previous 100 give 20, and pricePercentChange -0.2 gives 20,
            // so the difference 0 passes; 0.25 would give 5 and fail. Any null field, or a
            // previous price of 0 (Infinity or NaN), also fails.
            priceHistory?.currentPrice?.let { currentPrice ->
                priceHistory.previousPrice?.let { previousPrice ->
                    priceHistory.pricePercentChange?.let { pricePercentChange ->
                        abs(abs(((currentPrice.toDouble() - previousPrice.toDouble()) / previousPrice) * 100) - abs(pricePercentChange * 100))
                    }
                }?.takeIf {
                    // Stored percent change must agree with the prices within one point
                    it < 1.0
                }?.apply {

                    // Unless the check passed, the details keep their own currency and prices.
                    productDetail.currency = priceHistory.currency
                    productDetail.currentPrice = priceHistory.currentPrice
                    productDetail.previousPrice = priceHistory.previousPrice
                    // Stored as the fraction's string form, such as "-0.2", not as a percent.
                    productDetail.percentChange = "${priceHistory.pricePercentChange ?: 0.0}"
                }
            }
        }
    }

    private fun idsEqual(legacyId: String?, id: String?): Boolean =
            with(DraftDataViewModel) { legacyId.normalize().eq(id.normalize()) }
}
