/*
 * Serializes an add-to-cart request body to and from JSON using the shared format from getFormat,
 * with SerialName mapping the camelCase properties to snake_case wire keys.
 */
package api.cart

import common.getFormat
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be missing from incoming JSON, but retailerId and
 * retailerProductVariantId have none, so decoding fails without them.
 */
@Serializable
data class AddToCartPostRequest(
    @SerialName("retailer_id")
    var retailerId: String,

    @SerialName("retailer_product_variant_id")
    var retailerProductVariantId: String,

    @SerialName("quantity")
    var quantity: Int = 1,

    @SerialName("creator_account_id")
    var creatorAccountId: String? = null,

    @SerialName("content_source_id")
    var contentSourceId: String? = null,

    @SerialName("content_source_type")
    var contentSourceType: String = "shop",

    @SerialName("content_product_id")
    var contentProductId: String = "",

    @SerialName("product_details_id")
    var productDetailId: String = "",

    @SerialName("click_hash")
    var clickHash: String? = null,

    ) {

    fun toJsonString(): String {
        return getFormat().encodeToString(serializer(), this)
    }

    fun fromJsonString(jsonString: String) {
        // Decodes into a temporary instance, then copies every property across, so this object is
        // updated in place and left unchanged if decoding throws.
        val tmp = getFormat().decodeFromString(serializer(), jsonString)
        this.retailerId = tmp.retailerId
        this.retailerProductVariantId = tmp.retailerProductVariantId
        this.quantity = tmp.quantity
        this.creatorAccountId = tmp.creatorAccountId
        this.contentSourceId = tmp.contentSourceId
        this.contentSourceType = tmp.contentSourceType
        this.contentProductId = tmp.contentProductId
        this.productDetailId = tmp.productDetailId
        this.clickHash = tmp.clickHash

    }
}
