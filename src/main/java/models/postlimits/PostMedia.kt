/*
 * Holds an optional Long for each media kind, read from snake_case JSON keys (timeline uses its
 * own name); any omitted key decodes as null.
 */
package models.postlimits

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PostMedia(
    @SerialName("gift_guide")
    val giftGuide: Long? = null,
    @SerialName("product_gallery")
    val productGallery: Long? = null,
    @SerialName("product_set")
    val productSet: Long? = null,
    val timeline: Long? = null
)
