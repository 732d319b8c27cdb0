/*
 * Serializable product record whose four nullable fields map to snake_case JSON keys. It writes
 * itself to JSON and can reload all four fields in place from JSON, using the shared format for
 * both.
 */
package models

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

@Serializable
class GiftGuideProduct(
    @SerialName(value = "shop_product_id")
    var shopProductId: String? = "",
    @SerialName(value = "product_reference_id")
    var productReferenceId: String? = "",
    @SerialName(value = "link_url")
    var linkUrl: String? = "",
    @SerialName(value = "image_url")
    var imageUrl: String? = ""
) : KoinComponent {

    fun toJsonString(): String {
        return format.encodeToString(serializer(), this)
    }

    /**
     * Decodes into a separate instance first, so a decode failure throws before any field of this
     * object is overwritten.
     */
    fun fromJsonString(jsonString: String) {
        val product = format.decodeFromString(serializer(), jsonString)
        this.shopProductId = product.shopProductId
        this.productReferenceId = product.productReferenceId
        this.linkUrl = product.linkUrl
        this.imageUrl = product.imageUrl
    }

}
