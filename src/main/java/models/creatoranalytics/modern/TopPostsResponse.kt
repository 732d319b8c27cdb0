/*
 * Serializable payload pairing a currency code with top post items.
 */
package models.creatoranalytics.modern

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TopPostsResponse(
    val currency: String = "USD",
    @SerialName("top_ltks")
    val topLtks: List<TopPostItemResponse> = emptyList()
)
