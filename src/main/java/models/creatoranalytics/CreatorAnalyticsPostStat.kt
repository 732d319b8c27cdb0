package models.creatoranalytics

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Stats of one post: commission, likes and items sold.
 */
@Serializable
data class CreatorAnalyticsPostStat(
    @SerialName("post_id") val postId: String? = null,
    val commission: Double? = null,
    val currency: String? = null,
    val likes: Int? = null,
    @SerialName("items_sold") val itemsSold: Int? = null,
)
