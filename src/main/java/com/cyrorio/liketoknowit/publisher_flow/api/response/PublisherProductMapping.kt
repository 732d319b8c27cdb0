/*
 * Builds the pickable product list from catalog data: each product or product-details entry
 * becomes a FavoriteProduct keyed by its id, with its retailer looked up in the advertisers map.
 * favoriteProduct derives the commission amount from the price and the advertiser's percent rate,
 * and formatAmount renders both amounts in the product's currency. Entries keep the input order; a
 * repeated id keeps its first position but takes the later product's value.
 */
package com.cyrorio.liketoknowit.publisher_flow.api.response

import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.publisher_flow.model.FavoriteProduct
import com.cyrorio.liketoknowit.wishcollection.model.ProductDetails
import java.text.NumberFormat
import java.util.Currency

/**
 * Turns catalog products into the products a creator picks from: name, price and image from the
 * product's details, retailer and commission rate from [advertisers] (keyed by retailer id).
 */
fun mapPublisherProducts(
    products: List<Product>,
    productDetails: List<ProductDetails>,
    advertisers: Map<String, Advertiser>
): ApiResponsePublisherProductList {
    // If a details id appears twice, the last entry wins.
    val detailsById = productDetails.associateBy { it.id }
    val result = ApiResponsePublisherProductList()
    products.forEach { product ->
        val details = product.productDetailsId?.let { detailsById[it] }
        // The product's own retailer id comes first and the details' retailer id is the fallback;
        // with neither, no advertiser is found, so no commission rate or amount is set.
        val retailerId = product.retailerId ?: details?.retailerId
        val advertiser = retailerId?.let { advertisers[it] }
        result.productResponse[product.id] = favoriteProduct(
            productId = product.id,
            name = details?.name,
            imageUrl = details?.imageUrl ?: product.imageUrl,
            url = product.hyperlink,
            retailerId = retailerId,
            retailerName = advertiser?.displayName ?: product.retailerDisplayName ?: details?.advertiserName,
            price = details?.localPrice ?: details?.price,
            currency = details?.currency,
            commissionRate = advertiser?.commission,
            matching = product.matching
        )
    }
    return result
}

/**
 * Turns product details (products known only by their details) into the products a creator
 * picks from.
 */
fun mapPublisherProductDetails(
    productDetails: List<ProductDetails>,
    advertisers: Map<String, Advertiser>
): ApiResponsePublisherProductList {
    val result = ApiResponsePublisherProductList()
    // These entries have no link or matching value, so url and matching are passed as null.
    productDetails.forEach { details ->
        val advertiser = details.retailerId?.let { advertisers[it] }
        result.productResponse[details.id] = favoriteProduct(
            productId = details.id,
            name = details.name,
            imageUrl = details.imageUrl,
            url = null,
            retailerId = details.retailerId,
            retailerName = advertiser?.displayName ?: details.advertiserName,
            price = details.localPrice ?: details.price,
            currency = details.currency,
            commissionRate = advertiser?.commission,
            matching = null
        )
    }
    return result
}

private fun favoriteProduct(
    productId: String,
    name: String?,
    imageUrl: String?,
    url: String?,
    retailerId: String?,
    retailerName: String?,
    price: Double?,
    currency: String?,
    commissionRate: String?,
    matching: String?
): FavoriteProduct {
    // The rate text may end in a percent sign: a price of 50.0 with commission "10%" gives 50.0 *
    // 10 / 100 = 5.0. A missing price, or a rate that doesn't parse as a number, leaves the
    // commission null, and then no formatted amount is set.
    val commission = price?.let { amount ->
        commissionRate?.trim()?.removeSuffix("%")?.toDoubleOrNull()?.let { rate -> amount * rate / 100.0 }
    }
    return FavoriteProduct(
        productId = productId,
        productName = name,
        productImage = imageUrl,
        productUrl = url,
        advertiserId = retailerId,
        advertiserName = retailerName,
        currency = currency,
        price = price?.toString(),
        localFormattedPriceAmount = price?.let { formatAmount(it, currency) },
        commission = commissionRate,
        localFormattedCommissionAmount = commission?.let { formatAmount(it, currency) },
        matching = matching
    )
}

private fun formatAmount(amount: Double, currency: String?): String {
    val format = NumberFormat.getCurrencyInstance()
    // With no currency code, or one that Currency rejects, the locale's default currency is used.
    currency?.let { code -> runCatching { format.currency = Currency.getInstance(code) } }
    return format.format(amount)
}
