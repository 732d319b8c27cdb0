package models.creatoranalytics.modern

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Stats of one post with the stats of its products.
 */
@Serializable
data class PostStatWithProducts(
    @SerialName("ltk_id") val ltkId: String = "",
    val products: List<PostProductStatItem> = emptyList(),
)
