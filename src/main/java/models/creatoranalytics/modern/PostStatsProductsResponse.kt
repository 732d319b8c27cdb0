/*
 * Decodes a JSON body's post_stats array, and a missing key yields an empty list.
 */
package models.creatoranalytics.modern

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PostStatsProductsResponse(
    @SerialName("post_stats") val postStats: List<PostStatWithProducts> = emptyList(),
)
