/*
 * Holds one product's statistics for a post as a kotlinx serializable data class, with some
 * snake_case JSON keys mapped to camelCase properties.
 */
package models.creatoranalytics.modern

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so JSON that omits any key still decodes and the property reads
 * as null.
 */
@Serializable
data class PostProductStatItem(
    @SerialName("product_id")
    val productId: String? = null,
    @SerialName("product_name")
    val productName: String? = null,
    @SerialName("advertiser_name")
    val advertiserName: String? = null,
    val image: String? = null,
    val url: String? = null,
    val clicks: Int? = null,
    val commissions: Double? = null,
    val gmv: Double? = null,
    val orders: Int? = null,
    @SerialName("items_sold")
    val itemsSold: Int? = null,
)
