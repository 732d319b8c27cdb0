/*
 * Holds the same three snake_case-keyed Long values as PostProducts, without timeline.
 */
package models.postlimits

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing key decodes to null through its default.
 */
@Serializable
data class Posts(
    @SerialName("gift_guide")  val giftGuide: Long? = null,
    @SerialName("product_gallery") val productGallery: Long? = null,
    @SerialName("product_set") val productSet: Long? = null,
)
