/*
 * Carries one product entry for a create-post request, serialized by kotlinx.serialization under
 * snake_case keys.
 */
package models.createpost.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All fields default to null, so absent keys still decode.
 */
@Serializable
data class Products(
    @SerialName(value = "image_url")
    var imageUrl: String? = null,
    @SerialName(value = "match_type")
    var matchType: String? = null,
    @SerialName(value = "product_reference_id")
    var productReferenceId: String? = null
)
