/*
 * Holds five nullable, mutable product-related lists, each mapped to a snake_case JSON key, and
 * converts them to and from JSON through the shared format instance. toJsonString encodes the
 * whole object, while fromJsonString decodes into a temporary instance and overwrites this one's
 * fields.
 */
package models

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

/**
 * When a key is missing from the input, its list falls back to an empty list, while an explicit
 * JSON null leaves that field null.
 */
@Serializable
data class RecentProducts(@SerialName("recent_products")
                          var recentProducts : MutableList<RecentProduct>? = arrayListOf(),
                          @SerialName("retailer_product_references")
                          var retailerProductReferences: MutableList<RetailerProductReference>? = arrayListOf(),
                          @SerialName("retailer_products")
                          var retailerProducts : MutableList<RetailerProduct>? = arrayListOf(),
                          @SerialName("products")
                          var rvProducts : MutableList<RvProduct>? = arrayListOf(),
                          @SerialName("retailer_product_images")
                          var retailerProductImages : MutableList<RetailerProductImage>? = arrayListOf()): KoinComponent {

    fun toJsonString(): String {
        return format.encodeToString(serializer(), this)
    }

    /**
     * All five lists are copied from the decoded object, so a decode then encode round trip
     * carries them over.
     */
    fun fromJsonString(jsonString: String): Unit {
        // Malformed input throws here, before any assignment, so this instance keeps its previous
        // lists on failure.
        val productResponse = format.decodeFromString(serializer(), jsonString)
        this.recentProducts = productResponse.recentProducts
        this.retailerProductReferences = productResponse.retailerProductReferences
        this.retailerProducts = productResponse.retailerProducts
        this.rvProducts = productResponse.rvProducts
        this.retailerProductImages = productResponse.retailerProductImages
    }

    companion object {}


}
