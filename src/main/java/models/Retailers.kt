package models

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A retailer that sells a product, as listed in the product details (read with both libraries).
 */
@Serializable
data class Retailers(
    var id: String? = null,
    @SerialName("display_name") @SerializedName("display_name") var displayName: String? = null,
    @SerialName("image_url") @SerializedName("image_url") var imageUrl: String? = null,
) : java.io.Serializable
