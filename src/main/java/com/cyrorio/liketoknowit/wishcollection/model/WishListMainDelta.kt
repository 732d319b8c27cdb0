/*
 * Gson-mapped wish-list response that extends the LTK delta with wishes, price histories and
 * product details, plus a few client-side fields. The companion functions reconcile server pricing
 * into wishes. The legacy path copies price-history prices when the percent changes agree within
 * one point. The V3 path does the same from product details and then links each wish and its
 * Product in both directions. needsV3SideloadAttach tells a caller whether that linking has work
 * to do, and attachV3Sideloads runs the V3 price merge itself before linking.
 */
package com.cyrorio.liketoknowit.wishcollection.model

import com.google.gson.annotations.SerializedName
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta
import com.cyrorio.liketoknowit.discover.model.Product
import common.extensions.KotlinExtensions.toDoubleOrZero
import common.extensions.KotlinExtensions.unstrippedLegacyId
import java.io.Serializable
import java.util.Locale
import kotlin.math.abs
import models.PriceHistory

class WishListMainDelta : LtksMainDelta(), Serializable {

    @SerializedName("wishes")
    var wishes: List<Wish>? = null

    @SerializedName("price_histories")
    var priceHistories: List<PriceHistory>? = null

    @SerializedName("product_details")
    var productDetails: List<ProductDetails>? = null

    var wishCollectionId: String? = null
    var timestamp: Long = 0
    /**
     * Reading showInLtk returns the flag and resets it to false, so only the first read after a
     * set sees true.
     */
    var showInLtk: Boolean
        get() = showHeartAnimationInLtk.also { showHeartAnimationInLtk = false }
        set(showInLtk) {
            showHeartAnimationInLtk = showInLtk
        }
    private var showHeartAnimationInLtk = false

    /**
     * Rebuilt on every access from all LTKs, skipping null product lists; a product wished for
     * under two LTKs appears twice.
     */
    val wishedForProducts: List<Product>
        get() {
            val wishedForProducts: MutableList<Product> = ArrayList()
            for (ltkWithPublisher in getLtksWithPublisher()) {
                (ltkWithPublisher.products ?: emptyList()).forEach {
                    if (it.isWishedFor) wishedForProducts.add(it)
                }
            }
            return wishedForProducts
        }

    override fun getLtkIds(): Array<String> {
        return super.getLtkIds()
    }

    override fun getProductIds(): Array<String> {
        return super.getProductIds()
    }

    companion object {
        /**
         * Null histories return at once, and null wishes turn every lookup into a no-op. Only the
         * first wish that matches a history is updated.
         */
        fun mergePriceHistoryIntoWishes(priceHistories: List<PriceHistory>?, wishes: List<Wish>?) {
            if (priceHistories == null) {
                return
            }
            for (priceHistory in priceHistories) {
                wishes?.find { it.productDetailsId.idsEqual(priceHistory.productDetailsId) }?.let {
                    val currentPrice = priceHistory.currentPrice
                    val previousPrice = priceHistory.previousPrice
                    val pricePercentChange = it.pricePercentChange
                    if (currentPrice != null && previousPrice != null && pricePercentChange != null) {
                        // Example: current 80 and previous 100 give -20, and a wish
                        // pricePercentChange of 0.2 gives 20. Only magnitudes are compared, so |20
                        // - 20| = 0 passes, whether the price fell or rose.
                        val priceDifferencePercentage =
                            ((currentPrice - previousPrice) / previousPrice) * 100
                        val absPriceDifference =
                            abs(abs(priceDifferencePercentage) - abs(pricePercentChange * 100))

                        // Ensuring wish and price history values match
                        if (absPriceDifference < 1) {
                            it.currency = priceHistory.currency
                            it.currentPrice = priceHistory.currentPrice
                            it.previousPrice = priceHistory.previousPrice
                        }
                    }

                }
            }
        }

        /**
         * True when some [Wish.getProduct] is still missing and the delta carries product or
         * product-details sideloads to build it from.
         */
        fun needsV3SideloadAttach(delta: WishListMainDelta): Boolean {
            val wishes = delta.wishes ?: return false
            if (wishes.isEmpty()) return false
            return wishes.any { it.product == null } &&
                    (delta.products != null || delta.productDetails != null)
        }

        /**
         * Materializes [Wish.product] from sideloaded [Product] / [ProductDetails] and aligns [ProductDetails] / [Wish]
         * pricing when product details are present.
         */
        fun attachV3Sideloads(delta: WishListMainDelta) {
            // Runs before the null check; the merge returns on null wishes by itself.
            mergePriceHistoryIntoWishesForV3(delta.wishes, delta.productDetails)
            val wishes = delta.wishes ?: return
            // Keys are trimmed and lowercased with Locale.ROOT, so " AB1 " matches "ab1". When two
            // entries share a key, associateBy keeps the last one.
            val productsById = (delta.products ?: emptyList()).associateBy { productLookupKey(it.id) }
            val detailsById = (delta.productDetails ?: emptyList()).associateBy { productLookupKey(it.id) }
            for (wish in wishes) {
                val pid = productLookupKey(wish.productId)
                // The sideloaded product wins. Otherwise the wish's own product is kept if it has
                // an image, details or a matching key, and failing that a new Product is built
                // from the wish's productId.
                val product = productsById[pid]
                    ?: wish.product?.takeIf {
                        it.imageUrl != null ||
                            it.productDetails != null ||
                            (pid.isNotBlank() && productLookupKey(it.id) == pid)
                    }
                    ?: Product(wish.productId)
                wish.product = product
                // The back link lets code holding the product reach its wish.
                product.wish = wish
                val dId = wish.productDetailsId
                // Existing details are never overwritten, and a blank id or a failed lookup leaves
                // them null.
                if (product.productDetails == null && !dId.isNullOrBlank()) {
                    product.productDetails = detailsById[productLookupKey(dId)]?.toNewProductDetails()
                }
            }
        }

        /**
         * A null id becomes an empty key, so it can only match other null or blank ids.
         */
        private fun productLookupKey(id: String?): String = id?.trim()?.lowercase(Locale.ROOT).orEmpty()

        fun mergePriceHistoryIntoWishesForV3(
            wishes: List<Wish>?,
            productDetails: List<ProductDetails>?
        ) {
            if (wishes == null) return
            for (wish in wishes) {
                // A wish is skipped if it has no matching details or if any of the three price
                // fields is null.
                val details =
                    productDetails?.find { wish.productDetailsId.idsEqual(it.id) } ?: continue
                val minSale = details.minSalePrice ?: continue
                val minPrice = details.minPrice ?: continue
                val percentChange = details.percentChange ?: continue
                val minSaleValue = minSale.toDoubleOrZero()
                val minPriceValue = minPrice.toDoubleOrZero()
                // Example: minSalePrice 30, minPrice 40 and percentChange 0.25 give (30 - 40) / 40
                // * 100 = -25. Since |25 - 25| = 0 is below 1, the details and the wish take 30 as
                // current and 40 as previous.
                val priceDifferencePercentage =
                    ((minSaleValue - minPriceValue) / minPriceValue) * 100.0
                val absPriceDifference =
                    abs(abs(priceDifferencePercentage) -
                        abs(percentChange.toDoubleOrZero() * 100.0))
                if (absPriceDifference < 1.0) {
                    // The details and the wish are written together so later reads of either
                    // agree.
                    details.currentPrice = minSaleValue
                    details.previousPrice = minPriceValue
                    wish.currency = details.currency
                    wish.currentPrice = details.minSalePrice.toDoubleOrZero()
                    wish.previousPrice = details.minPrice.toDoubleOrZero()
                }
            }
        }

        /**
         * A null receiver never matches. Otherwise the id is tried as is, then in its
         * unstrippedLegacyId form, then with the first "n_" in that form removed, each compared
         * ignoring case.
         */
        private fun String?.idsEqual(id: String?): Boolean {
            this ?: return false
            if (this.equals(id, true)) return true
            val legacyId = unstrippedLegacyId
            val idStrippedOfNuggetPrefix = legacyId.replaceFirst("n_", "")
            return legacyId.equals(id, true) || idStrippedOfNuggetPrefix.equals(id, true)
        }
    }
}
