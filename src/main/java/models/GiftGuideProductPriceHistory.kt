package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Price history of a gift guide product. A currentPrice of -1.0 (the default) means no history.
 */
@Serializable
class GiftGuideProductPriceHistory(
    var id: String? = "",
    @SerialName("current_price") var currentPrice: Double? = -1.0,
    @SerialName("previous_price") var previousPrice: Double? = -1.0,
    @SerialName("percent_change") var percentChange: Double? = 0.0,
)
