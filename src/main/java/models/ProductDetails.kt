/*
 * A serializable product record that carries names, retailer ids and several price fields, and is
 * encoded and decoded through the shared `format` instance. The companion factories build
 * instances from a pair of JSON objects or from gift-guide records. Either kind of instance can
 * then have its prices replaced by a matching price-history entry through mergePriceHistory. Ids
 * are matched after normalize rewrites both sides to one form. Both factories swallow any
 * exception and return a blank instance instead.
 */
package models

import common.extensions.KotlinExtensions.getBoolean
import common.extensions.KotlinExtensions.getDouble
import common.extensions.KotlinExtensions.getString
import common.extensions.KotlinExtensions.getUnstrippedLegacyId
import common.extensions.KotlinExtensions.legacyId
import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.json.JsonNames
import kotlinx.serialization.json.JsonObject
import kotlin.math.absoluteValue

@Suppress("SENSELESS_COMPARISON")
@kotlinx.serialization.Serializable
class ProductDetails {

    var id: String = ""
    @SerialName("advertiser_name")
    var advertiserName: String? = null
    /**
     * When decoding, the value is read from either "name" or "display_name"; when encoding, it is
     * written under "name".
     */
    @JsonNames(names = ["name", "display_name"])
    var name: String? = null
    var price: Double? = null
    /**
     * When decoding, either key fills this field; mergePriceHistory treats the history's value as
     * a fraction, so 0.1 means 10%.
     */
    @JsonNames(names = ["price_percent_change", "percent_change"])
    var pricePercentChange: Double? = null
    /**
     * Stays "USD" only when decoding finds no currency key; both factories and mergePriceHistory
     * overwrite it, possibly with null.
     */
    var currency: String? = "USD"
    @SerialName("current_price")
    var currentPrice: Double? = null
    @SerialName("previous_price")
    var previousPrice: Double? = null
    @SerialName("local_price")
    var localPrice: Double? = null
    @SerialName("has_variants")
    var hasVariants: Boolean = false
    @SerialName("catalog_retailer_product_id")
    var catalogRetailerProductId: String? = ""
    var available: Boolean? = false
    @SerialName("back_in_stock_date")
    var backInStockDate: String? = ""
    @SerialName("price_drop_date")
    var priceDropDate: String? = ""
    @SerialName("advertiser_parent_id")
    var advertiserParentId: String? = ""
    @SerialName("retailer_id")
    var retailerId: String? = ""
    @SerialName("retailer_ids")
    var retailerIds: ArrayList<String?> = ArrayList()
    var retailers: ArrayList<Retailers> = ArrayList()
    @SerialName("catalog_retailer_product_active")
    var catalogRetailerProductActive: Boolean? = false
    @SerialName("catalog_retailer_product_updated_at")
    var catalogRetailerProductUpdatedAt: String? = null
    @SerialName("min_price")
    var minPrice: String? = null
    @SerialName("min_sale_price")
    var minSalePrice: String? = null
    @SerialName("max_price")
    var maxPrice: String? = null
    @SerialName("max_sale_price")
    var maxSalePrice: String? = null
    @SerialName("image_url")
    var imageUrl: String? = null
    @SerialName("top_level_category")
    var topLevelCategory: String? = null
    @SerialName("percent_change")
    var percentChange: String? = null

    fun toJsonString(): String = format.encodeToString(serializer(), this)

    /**
     * Ignores the receiver's state and returns a new instance decoded from the string.
     */
    fun fromJsonString(jsonString: String): ProductDetails = format.decodeFromString(serializer(), jsonString)

    /**
     * Does nothing when the list is null, when no entry matches this id, or when the matching
     * entry lacks any of its three price values.
     */
    fun mergePriceHistory(priceHistories: List<PriceHistory>?) {
        if (priceHistories == null) return

        // Takes the first entry whose id equals this id exactly or after both ids are normalized,
        // so later duplicates are never considered.
        val history = priceHistories.firstOrNull {
            it.productDetailsId == id || idsEqual(it.productDetailsId, id)
        } ?: return

        if (history.currentPrice == null ||
            history.previousPrice == null ||
            history.pricePercentChange == null
        ) return

        val current = history.currentPrice!!
        val previous = history.previousPrice!!
        val pricePercentHistory = history.pricePercentChange!!

        // Example: current 90 and previous 100 give -10.0; a stored change of -0.1 times 100 gives
        // -10.0, so the difference is 0 and the entry is accepted. If previous is 0, the result is
        // infinite or NaN, so the check below fails and nothing changes.
        val calPercentChange = (current - previous) / previous * 100.00

        // Only accept the history when its stored percent change agrees with the computed one
        val percentDiff =
            (calPercentChange.absoluteValue - (pricePercentHistory * 100).absoluteValue).absoluteValue

        // Because absolute values are compared, a stored +0.1 also agrees with a computed -10%.
        if (percentDiff < 1.0) {
            currency = history.currency
            currentPrice = history.currentPrice
            previousPrice = history.previousPrice
            pricePercentChange = history.pricePercentChange ?: 0.0
        }
    }

    /**
     * Also returns true when both ids are null.
     */
    private fun idsEqual(legacyId: String?, id: String?): Boolean {
        return normalize(legacyId) == normalize(id)
    }

    companion object {
        /**
         * Removes "n_" only when it begins the string returned by getUnstrippedLegacyId; other
         * occurrences stay.
         */
        fun String.filterId(): String {
            var legacyId = getUnstrippedLegacyId(this)
            if (legacyId.startsWith("n_")) {
                legacyId = legacyId.substring(2, legacyId.length)
            }
            return legacyId
        }

        /** [filterId] of [id] ("" for a missing id), in the call form of the creator tools. */
        @JvmName("filterIdOf")
        fun filterId(id: String?): String = (id ?: "").filterId()

        /**
         * Applies legacyId, then drops the first "n_" wherever it occurs, a trailing ":2", and
         * every dash. For example, if legacyId returns "n_ab-cd:2", the result is "abcd". A null
         * id yields null.
         */
        fun normalize(id: String?): String? {
            return id?.let {
                it.legacyId()
                    .replaceFirst("n_", "")
                    .replaceEnd(":2", "")
                    .replace("-", "")
            }
        }

        /**
         * Removes the suffix only when the string ends with it: "x:2" becomes "x", and "x:23" is
         * left unchanged.
         */
        private fun String.replaceEnd(end: String, with: String): String {
            return if (this.endsWith(end)) {
                this.substring(0, this.length - end.length) + with
            } else this
        }

        /**
         * Descriptive fields come from the details record and prices from the price history. Both
         * price and currentPrice take the history's current price, and a null id becomes "".
         */
        fun fromGiftGuide(
            giftGuideProductDetails: GiftGuideProductDetails,
            giftGuideProductPriceHistory: GiftGuideProductPriceHistory
        ): ProductDetails {
            try {
                val productDetails = ProductDetails()
                productDetails.advertiserName = giftGuideProductDetails.advertiserName
                productDetails.id = giftGuideProductDetails.id ?: ""
                productDetails.catalogRetailerProductId =
                    giftGuideProductDetails.catalogRetailerProductId ?: ""
                productDetails.currency = giftGuideProductDetails.currency
                productDetails.currentPrice = giftGuideProductPriceHistory.currentPrice
                productDetails.hasVariants = giftGuideProductDetails.hasVariants ?: false
                productDetails.localPrice = giftGuideProductDetails.localPrice
                productDetails.name = giftGuideProductDetails.name
                productDetails.previousPrice = giftGuideProductPriceHistory.previousPrice
                productDetails.price = giftGuideProductPriceHistory.currentPrice
                productDetails.pricePercentChange = giftGuideProductPriceHistory.percentChange

                return productDetails
            } catch (e: Exception) {
                return ProductDetails()
            }
        }

        /**
         * Product fields are read from productObj and prices from priceObj. A missing current,
         * previous or percent-change key becomes 0.0, while price keeps whatever getDouble
         * returns.
         */
        fun fromJsonObject(
            productObj: JsonObject,
            priceObj: JsonObject,
        ): ProductDetails {

            try {
                val productDetails = ProductDetails()
                productDetails.advertiserName = productObj.getString("advertiser_name")
                productDetails.id = productObj.getString("id") ?: ""
                productDetails.catalogRetailerProductId =
                    productObj.getString("catalog_retailer_product_id")
                productDetails.currency = productObj.getString("currency")
                productDetails.currentPrice =
                    if (priceObj.containsKey("current_price")) priceObj.getDouble("current_price")
                    else 0.0
                productDetails.price = priceObj.getDouble("current_price")
                productDetails.hasVariants = productObj.getBoolean("has_variants") ?: false
                // A missing local price becomes 0.0 rather than null.
                productDetails.localPrice = productObj.getDouble("local_price") ?: 0.0
                productDetails.name = productObj.getString("name")
                productDetails.previousPrice =
                    if (priceObj.containsKey("previous_price")) priceObj.getDouble("previous_price") else 0.0
                productDetails.pricePercentChange =
                    if (priceObj.containsKey("percent_change")) priceObj.getDouble("percent_change") else 0.0
                productDetails.minPrice = productObj.getString("min_price")
                productDetails.maxPrice = productObj.getString("max_price")
                productDetails.minSalePrice = productObj.getString("min_sale_price")
                productDetails.maxSalePrice = productObj.getString("max_sale_price")
                productDetails.advertiserParentId = productObj.getString("advertiser_parent_id")
                productDetails.priceDropDate = productObj.getString("price_drop_date")
                productDetails.imageUrl = productObj.getString("image_url")
                // A current price of 0.0, whether absent or really zero, falls back to
                // productObj's "price" for both currentPrice and price. That value can be null.
                if (productDetails.currentPrice == 0.0) {
                    productDetails.currentPrice = productObj.getDouble("price")
                    productDetails.price = productObj.getDouble("price")

                }

                return productDetails
            } catch (e: Exception) {
                // Any failure while reading either object produces an empty instance with id "",
                // not a partly filled one.
                return ProductDetails()
            }
        }
    }

    /** The newest price entry the server has for these details. */
    @SerialName("latest_price")
    var latestPrice: LatestPrice? = null
}
