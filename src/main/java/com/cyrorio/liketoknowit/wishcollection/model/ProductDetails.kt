/*
 * Holds a wish-collection product as read from JSON, using Gson field names and accepting
 * "display_name" in place of "name", and converts it into models.ProductDetails.
 * toNewProductDetails copies most fields across unchanged and works out the price fields. The
 * current price comes from currentPrice, then the parsed minSalePrice, then price. The previous
 * price comes from previousPrice, then the parsed minPrice. Zero, negative and NaN amounts count
 * as missing throughout.
 */
package com.cyrorio.liketoknowit.wishcollection.model

import com.google.gson.annotations.SerializedName

import common.extensions.KotlinExtensions.toDoubleOrZero

import java.util.Locale

import kotlinx.serialization.Serializable

import models.Retailers

@Serializable
data class ProductDetails(
    @SerializedName("id")
    var id: String = "",
    @SerializedName("name", alternate = ["display_name"])
    var name: String? = null,
    @SerializedName("advertiser_name")
    var advertiserName: String? = null,
    @SerializedName("advertiser_parent_id")
    var advertiserParentId: String? = null,
    @SerializedName("price")
    var price: Double? = null,
    @SerializedName("local_price")
    var localPrice: Double? = null,
    @SerializedName("currency")
    var currency: String? = null,
    @SerializedName("retailer_id")
    var retailerId: String? = null,
    @SerializedName("retailer_ids")
    var retailerIds: ArrayList<String> = arrayListOf(),
    @SerializedName("retailers")
    var retailers: ArrayList<Retailers> = arrayListOf(),
    @SerializedName("catalog_retailer_product_id")
    var catalogRetailerProductId: String? = null,
    @SerializedName("catalog_retailer_product_active")
    var catalogRetailerProductActive: Boolean? = null,
    @SerializedName("catalog_retailer_product_updated_at")
    var catalogRetailerProductUpdatedAt: String? = null,
    @SerializedName("min_price")
    var minPrice: String? = null,
    @SerializedName("min_sale_price")
    var minSalePrice: String? = null,
    @SerializedName("max_price")
    var maxPrice: String? = null,
    @SerializedName("max_sale_price")
    var maxSalePrice: String? = null,
    @SerializedName("has_variants")
    var hasVariants: Boolean? = null,
    @SerializedName("available")
    var available: Boolean? = null,
    @SerializedName("percent_change")
    var percentChange: String? = null,
    @SerializedName("image_url")
    var imageUrl: String? = null,
    @SerializedName("top_level_category")
    var topLevelCategory: String? = null,
    @SerializedName("back_in_stock_date")
    var backInStockDate: String? = null,
    @SerializedName("price_drop_date")
    var priceDropDate: String? = null,
    @SerializedName("current_price")
    var currentPrice: Double? = null,
    @SerializedName("previous_price")
    var previousPrice: Double? = null
) {
    // Null, zero, negative and NaN inputs all give null, so callers can chain fallbacks with the
    // elvis operator.
    private fun normalizedPositiveOrNull(value: Double?): Double? = value?.takeIf { it > 0.0 && !it.isNaN() }

    // Uses Locale.US so the decimal separator is always a dot, and gives two decimals, e.g. 12.5
    // becomes "12.50"; amounts that are not positive give null.
    private fun asPriceString(value: Double?): String? =
        normalizedPositiveOrNull(value)?.let { "%.2f".format(Locale.US, it) }

    fun toNewProductDetails(): models.ProductDetails {
        // Any result not above zero is treated as absent, so a price of 0 never becomes a base or
        // effective price.
        val minPriceAmount = minPrice.toDoubleOrZero().takeIf { it > 0.0 }
        val minSalePriceAmount = minSalePrice.toDoubleOrZero().takeIf { it > 0.0 }
        // Previous price: a positive previousPrice wins; otherwise the parsed minPrice amount is
        // used.
        val basePrice = normalizedPositiveOrNull(previousPrice) ?: minPriceAmount
        // Example: currentPrice null, minSalePrice "8", price 10.0 gives 8.0; if minSalePrice were
        // also missing, the result would be 10.0.
        val effectivePrice = normalizedPositiveOrNull(currentPrice)
            ?: minSalePriceAmount
            ?: normalizedPositiveOrNull(price)

        return models.ProductDetails().also {
            it.id = id
            it.name = name
            it.advertiserName = advertiserName
            it.advertiserParentId = advertiserParentId
            // A positive price is kept as is; otherwise price takes the effective price, e.g.
            // price 0.0 with currentPrice 9.0 gives 9.0.
            it.price = normalizedPositiveOrNull(price) ?: effectivePrice
            it.localPrice = normalizedPositiveOrNull(localPrice)
            it.currency = currency
            it.retailerId = retailerId
            // retailerIds is copied into a new list, while retailers is assigned as the same list
            // instance.
            it.retailerIds = ArrayList(retailerIds)
            it.retailers = retailers
            it.catalogRetailerProductId = catalogRetailerProductId
            it.catalogRetailerProductActive = catalogRetailerProductActive
            it.catalogRetailerProductUpdatedAt = catalogRetailerProductUpdatedAt
            // A non-blank minPrice is passed through unparsed; a null or blank one is filled from
            // the base price, e.g. previousPrice 20.0 gives "20.00".
            it.minPrice = minPrice?.takeIf { value -> value.isNotBlank() } ?: asPriceString(basePrice)
            // minSalePrice is kept only when its text parses to a positive amount; otherwise it
            // becomes null.
            it.minSalePrice = minSalePrice?.takeIf { value -> value.isNotBlank() && minSalePriceAmount != null }
            it.maxPrice = maxPrice
            it.maxSalePrice = maxSalePrice
            it.hasVariants = hasVariants ?: false
            it.available = available
            it.percentChange = percentChange
            it.imageUrl = imageUrl
            it.topLevelCategory = topLevelCategory
            it.backInStockDate = backInStockDate
            it.priceDropDate = priceDropDate
            // A percentChange that is null or not numeric falls back to the derived value, which
            // is a fraction: current 8.0 and previous 10.0 give -0.2. When neither price is
            // available, the result is 0.0.
            it.pricePercentChange = percentChange?.toDoubleOrNull()
                ?: derivedPricePercentChange(effectivePrice, basePrice)
                    ?: 0.0
            it.currentPrice = effectivePrice
            it.previousPrice = basePrice
        }
    }

    // Returns null if the current price is missing, or if the previous price is missing or not
    // positive, so the division never divides by zero.
    private fun derivedPricePercentChange(current: Double?, previous: Double?): Double? {
        val currentValue = current ?: return null
        val previousValue = previous?.takeIf { it > 0.0 } ?: return null
        return (currentValue - previousValue) / previousValue
    }
}
