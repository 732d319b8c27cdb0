/*
 * Holds a product record that can be read from or written to JSON and converted to and from
 * ProductV3. Serialization goes through the shared format instance, while fromJsonObject reads
 * camelCase keys by hand instead of the snake_case serial names.
 */
package models

import common.extensions.KotlinExtensions.unwrapString
import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

@Serializable
data class Product (
    var id: String? = "",
    @SerialName("image_url")
    var imageUrl: String? = "",
    var hyperlink: String? = "",
    var links: Links? = null,
    @SerialName("ltk_id")
    var ltkId: String? = "",
    @SerialName("product_reference_id")
    var productRefId: String? = null,
    @SerialName("product_details_id")
    var productDetailsId: String? = "",
    @SerialName("retailer_id")
    var retailerId: String? = null,
    @SerialName("retailer_display_name")
    var retailerDisplayName: String? = null,
    var matching: String? = "",
) {
    /**
     * Declared outside the constructor, so data-class equals, hashCode, copy and toString ignore
     * it.
     */
    var wish: Wish? = null

    fun toJsonString(): String {
        return format.encodeToString(Product.serializer(), this)
    }

    // Decodes a new product and also copies its wish onto this instance.
    fun fromJsonString(jsonString: String): Product {
        val product = format.decodeFromString(Product.serializer(), jsonString)
        wish = product.wish
        return product
    }

    /**
     * Reads camelCase keys, not the serial names; a missing key sets its field to null, and
     * hyperlink, links and productRefId are left as they are.
     */
    fun fromJsonObject(jsonObject: JsonObject) {
        id = jsonObject["id"]?.jsonPrimitive?.unwrapString()
        imageUrl = jsonObject["imageUrl"]?.jsonPrimitive?.unwrapString()
        ltkId = jsonObject["ltkId"]?.jsonPrimitive?.unwrapString()
        productDetailsId = jsonObject["productDetailsId"]?.jsonPrimitive?.unwrapString()
        retailerId = jsonObject["retailerId"]?.jsonPrimitive?.unwrapString()
        retailerDisplayName = jsonObject["retailerDisplayName"]?.jsonPrimitive?.unwrapString()
        matching = jsonObject["matching"]?.jsonPrimitive?.unwrapString()
    }

    fun toProductV3(): ProductV3 {
        // A null id becomes an empty string and a null imageUrl becomes a one-element list holding
        // an empty string; links and wish are dropped.
        return ProductV3(
            id = id ?: "",
            imageUrl = listOf(imageUrl ?: ""),
            linkUrl = hyperlink,
            postId = ltkId,
            productRefId = productRefId,
            productDetailsId = productDetailsId,
            retailerId = retailerId,
            retailerDisplayName = retailerDisplayName,
            matchType = matching
        )
    }

    companion object {
        fun fromProductV3(product: ProductV3): Product {
            // Keeps only the first image URL, using an empty string when the list is null or
            // empty, and always starts with a fresh Links; wish stays null.
            return Product(
                id = product.id,
                imageUrl = product.imageUrl?.firstOrNull() ?: "",
                hyperlink = product.linkUrl,
                links = Links(),
                ltkId = product.postId,
                productRefId = product.productRefId,
                productDetailsId = product.productDetailsId,
                retailerId = product.retailerId,
                retailerDisplayName = product.retailerDisplayName,
                matching = product.matchType
            )
        }
    }
}
