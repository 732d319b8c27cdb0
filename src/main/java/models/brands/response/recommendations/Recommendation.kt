package models.brands.response.recommendations

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields default to null, so JSON lacking any of these keys still decodes.
 */
@Serializable
data class Recommendation(
    // ID of the recommended brand
    @SerialName("brand_id")
    var brandId: String? = null,
    // explanation for the brand recommendation
    var reason: String? = null,
    // unique ID used for the recommendation
    @SerialName("recommendation_id")
    var recommendationId: String? = null
)
