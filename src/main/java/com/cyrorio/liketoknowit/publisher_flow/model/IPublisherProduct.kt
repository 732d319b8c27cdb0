/*
 * Defines what every attachable product offers: an id, an image, a match type that can be changed,
 * and name, link, retailer, price and commission texts that are empty strings unless an
 * implementation overrides them. Products sort through Comparable and can be written with Java
 * serialization.
 */
package com.cyrorio.liketoknowit.publisher_flow.model

import android.content.Context
import java.io.Serializable

/**
 * A product a creator can add to a post: a favorite, a search hit, or a product already in the
 * post. The match type is kept in [mExactSimilar].
 */
interface IPublisherProduct : Comparable<IPublisherProduct>, Serializable {
    var mExactSimilar: ExactSimilar

    val theProductId: String

    val imageUrl: String?

    /** The product name shown to the creator. */
    val description: String
        get() = ""

    val theProductUrl: String
        get() = ""

    fun getRetailer(context: Context): String = ""

    fun getProductPrice(context: Context): String = ""

    fun getEstimatedCommission(context: Context): String = ""
}
