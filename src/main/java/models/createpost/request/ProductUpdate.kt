package models.createpost.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One product change of a post update: an added, moved or deleted ("delete") post product.
 */
@Serializable
data class ProductUpdate(
    var id: String? = null,
    var action: String? = null,
    @SerialName("product_reference_id") var productReferenceId: String? = null,
    @SerialName("match_type") var matchType: String? = null,
    @SerialName("image_url") var imageUrl: String? = null,
    var rank: Rank? = null,
    var matches: MutableList<Match?>? = null,
    /** The product's place in the post's product list, from 0. */
    var position: Int? = null,
)
