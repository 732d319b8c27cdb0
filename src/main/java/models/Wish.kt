package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A saved (wished) product as the wishes endpoints return it.
 */
@Serializable
data class Wish(
    var id: String = "",
    @SerialName("ltk_id") var ltkId: String? = null,
    @SerialName("ltk_product_id") var productId: String = "",
    @SerialName("product_id") var productDetailsId: String? = null,
    @SerialName("retailer_id") var retailerId: String? = null,
    @SerialName("price_percent_change") var pricePercentChange: Double? = null,
    var currency: String? = null,
    @SerialName("current_price") var currentPrice: Double? = null,
    @SerialName("previous_price") var previousPrice: Double? = null,
    @SerialName("created_at") var dateWishedFor: String? = null,
    @SerialName("updated_at") var dateWishUpdated: String? = null,
    var removed: Boolean = false,
    @SerialName("content_type") var contentType: String? = null,
    @SerialName("user_id") var userId: String? = null,
    var ranking: Int? = null,
    var product: Product? = null,
)
