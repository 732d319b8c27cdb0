package models.creatoranalytics.modern

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One of the top products of a range.
 */
@Serializable
data class TopProductItemResponse(
    @SerialName("product_id") val productId: String = "",
    @SerialName("product_name") val productName: String? = null,
    @SerialName("advertiser_name") val advertiserName: String? = null,
    val image: String? = null,
    val url: String? = null,
    val clicks: Int = 0,
    val commissions: Double = 0.0,
    val gmv: Double = 0.0,
    val orders: Int = 0,
    @SerialName("items_sold") val itemsSold: Int = 0,
)
