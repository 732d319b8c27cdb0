package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A brand (advertiser) as the discovery brand profile endpoint returns it.
 */
@Serializable
data class BrandProfile(
    var id: String? = null,
    var name: String? = null,
    @SerialName("logo_image_url") var logoImageUrl: String? = null,
    @SerialName("website_url") var websiteUrl: String? = null,
)
