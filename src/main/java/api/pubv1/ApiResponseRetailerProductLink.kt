/*
 * Decodes a JSON response whose optional snake_case "retailer_product_link" object becomes the
 * nested entry, or null when the key is absent.
 */
package api.pubv1

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Response model wrapping a retailer product link.
 */
@Serializable
data class ApiResponseRetailerProductLink(
    @SerialName("retailer_product_link")
    val retailerProductLink: RetailerProductLinkEntry? = null,
) {
    /**
     * Each missing field decodes as an empty string, so absence and emptiness look the same.
     */
    @Serializable
    data class RetailerProductLinkEntry(
        val id: String = "",
        val url: String = "",
        @SerialName("retailer_product_id")
        val retailerProductId: String = "",
    )
}
