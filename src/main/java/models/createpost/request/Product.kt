/*
 * Maps a product's snake_case JSON keys onto Kotlin properties through kotlinx.serialization.
 */
package models.createpost.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Null defaults let absent keys decode without error, and matches may hold null entries.
 */
@Serializable
data class Product(
    @SerialName("image_url")
    var imageUrl: String? = null,
    @SerialName("match_type")
    var matchType: String? = null,
    @SerialName("matches")
    var matches: List<Match?>? = null,
    @SerialName("product_reference_id")
    var productReferenceId: String? = null
)
