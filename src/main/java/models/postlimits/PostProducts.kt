/*
 * Holds four optional Long values, one per post product type, read from JSON through
 * kotlinx.serialization.
 */
package models.postlimits

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so keys missing from the JSON decode without error.
 */
@Serializable
data class PostProducts(
    @SerialName("gift_guide")  val giftGuide: Long? = null,
    @SerialName("product_gallery") val productGallery: Long? = null,
    @SerialName("product_set") val productSet: Long? = null,
    val timeline: Long? = null,
)
