/*
 * Serializable wrapper that maps the JSON key brand_advertisers to a nested advertiser ID holder.
 */
package models.brands.response.advertisers

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AdvertiserData(
    @SerialName("brand_advertisers")
    var brandAdvertisers: BrandAdvertiserIds? = null
)
