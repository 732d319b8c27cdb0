package api.pubv1

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Body of `POST products/retailer_product_links/`: asks for the creator's short link to the
 * retailer product [id], shortened through Bitly when [shouldUseBitly].
 */
@Serializable
data class ApiRequestCreateRetailerProductLink(
    val id: String,
    @SerialName("should_use_bitly")
    val shouldUseBitly: Boolean = false,
)
