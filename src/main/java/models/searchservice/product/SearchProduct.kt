package models.searchservice.product

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A product of a search hit (a post's `products` / `related_products`). Keys absent from the
 * payload decode to the defaults; keys not listed here are ignored by the shared format.
 */
@Serializable
class SearchProduct(
    var id: String = "",
    @SerialName("image_url")
    var imageUrl: String? = null,
    @SerialName("ltk_id")
    var ltkId: String? = null,
    @SerialName("product_details_id")
    var productDetailsId: String? = null,
    var description: String? = null
)
