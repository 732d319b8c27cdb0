/*
 * Holds a product's price change record as a kotlinx serializable data class, with several
 * properties mapped to snake_case JSON keys.
 */
package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Defaults make every key optional when decoding; pricePercentChange also accepts
 * price_percent_change or percent_change as input keys, but encoding writes it as
 * pricePercentChange.
 */
@Serializable
data class PriceHistory(
    @SerialName("id")
    var productDetailsId: String = "",
    @JsonNames("price_percent_change", "percent_change")
    var pricePercentChange: Double? = null,
    var currency: String? = null,
    @SerialName("current_price")
    var currentPrice: Double? = null,
    @SerialName("previous_price")
    var previousPrice: Double? = null
)
