/*
 * Gson fills a favorite product from the server's JSON by the @SerializedName keys, and the class
 * presents it as an IPublisherProduct. Each display getter prefers the locally formatted or named
 * field, then falls back to the raw one, then to an empty string. The match type is stored only as
 * the matching string, so mExactSimilar reads and writes that field. Equality and hashing use the
 * product id together with it.
 */
package com.cyrorio.liketoknowit.publisher_flow.model

import android.content.Context
import com.google.gson.annotations.SerializedName

/**
 * A product of the creator's favorites, with the retailer, price and commission the creator
 * earns on it (prices and commission already formatted in the creator's currency).
 */
class FavoriteProduct(
    @SerializedName("product_id") var productId: String = "",
    @SerializedName("product_name") var productName: String? = null,
    @SerializedName("product_image") var productImage: String? = null,
    @SerializedName("product_url") var productUrl: String? = null,
    @SerializedName("advertiser_id") var advertiserId: String? = null,
    @SerializedName("advertiser") var advertiserName: String? = null,
    @SerializedName("designer") var designer: String? = null,
    @SerializedName("currency") var currency: String? = null,
    @SerializedName("price") var price: String? = null,
    @SerializedName("local_formatted_price_amount") var localFormattedPriceAmount: String? = null,
    @SerializedName("commission") var commission: String? = null,
    @SerializedName("local_formatted_commission_amount") var localFormattedCommissionAmount: String? = null,
    @SerializedName("matching") var matching: String? = null
) : IPublisherProduct {

    /**
     * Writing stores the lower-case name, e.g. SIMILAR becomes "similar", which the getter reads
     * back; a null matching reads as OPT_OUT.
     */
    override var mExactSimilar: ExactSimilar
        get() = matching.getExactSimilar()
        set(value) {
            matching = value.name.lowercase()
        }

    override val theProductId: String
        get() = productId

    override val imageUrl: String?
        get() = productImage

    override val description: String
        get() = productName ?: ""

    override val theProductUrl: String
        get() = productUrl ?: ""

    override fun getRetailer(context: Context): String = advertiserName ?: designer ?: ""

    override fun getProductPrice(context: Context): String = localFormattedPriceAmount ?: price ?: ""

    override fun getEstimatedCommission(context: Context): String =
        localFormattedCommissionAmount ?: commission ?: ""

    override fun compareTo(other: IPublisherProduct): Int = theProductId.compareTo(other.theProductId)

    /**
     * Compares the raw matching string, so a null matching and "opt_out" are not equal even though
     * both read as OPT_OUT.
     */
    override fun equals(other: Any?): Boolean =
        other is FavoriteProduct && productId == other.productId && matching == other.matching

    /**
     * Combines the two fields that equals uses, so equal products hash alike; a null matching adds
     * 0.
     */
    override fun hashCode(): Int = 31 * productId.hashCode() + (matching?.hashCode() ?: 0)
}
