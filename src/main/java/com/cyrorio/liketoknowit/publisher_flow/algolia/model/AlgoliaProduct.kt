/*
 * Gson model of a search hit exposed as an IPublisherProduct, mapping the interface's id, image,
 * description, URL, retailer, price and commission onto the hit's nullable fields, with
 * empty-string fallbacks. The exact-or-similar flag is stored as text in matching and converted on
 * each read and write. Identity and ordering both rest on objectId alone.
 */
package com.cyrorio.liketoknowit.publisher_flow.algolia.model

import android.content.Context
import com.cyrorio.liketoknowit.publisher_flow.model.ExactSimilar
import com.cyrorio.liketoknowit.publisher_flow.model.IPublisherProduct
import com.cyrorio.liketoknowit.publisher_flow.model.getExactSimilar
import com.google.gson.annotations.SerializedName

/**
 * A product hit of the creator's product search (an Algolia record, keyed by [objectId]). Before
 * a post is saved it is turned into a retailer product reference.
 */
class AlgoliaProduct(
    @SerializedName("objectID") var objectId: String = "",
    @SerializedName("name") var name: String? = null,
    @SerializedName("image_url") var image: String? = null,
    @SerializedName("url") var url: String? = null,
    @SerializedName("retailer_id") var retailerId: String? = null,
    @SerializedName("advertiser_name") var advertiserName: String? = null,
    @SerializedName("price") var price: String? = null,
    @SerializedName("currency") var currency: String? = null,
    @SerializedName("commission") var commission: String? = null,
    @SerializedName("matching") var matching: String? = null
) : IPublisherProduct {

    override var mExactSimilar: ExactSimilar
        get() = matching.getExactSimilar()
        set(value) {
            // Stores the enum name lower-cased in matching, so the next read goes back through
            // getExactSimilar on that string.
            matching = value.name.lowercase()
        }

    override val theProductId: String
        get() = objectId

    override val imageUrl: String?
        get() = image

    override val description: String
        get() = name ?: ""

    override val theProductUrl: String
        get() = url ?: ""

    override fun getRetailer(context: Context): String = advertiserName ?: ""

    override fun getProductPrice(context: Context): String = price ?: ""

    override fun getEstimatedCommission(context: Context): String = commission ?: ""

    /**
     * Orders by product id string, so sorting compares ids lexicographically, even against other
     * IPublisherProduct types.
     */
    override fun compareTo(other: IPublisherProduct): Int = theProductId.compareTo(other.theProductId)

    /**
     * Equality uses objectId alone, so two hits with the same id but different fields count as one
     * in sets and maps.
     */
    override fun equals(other: Any?): Boolean = other is AlgoliaProduct && objectId == other.objectId

    /**
     * Matches equals: the same objectId always gives the same hash.
     */
    override fun hashCode(): Int = objectId.hashCode()
}
