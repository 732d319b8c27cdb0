/*
 * Serializable holder for the advertiser_ids string list.
 */
package models.brands.response.advertisers

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BrandAdvertiserIds(
    @SerialName("advertiser_ids")
    var advertiserIds: List<String>? = listOf()
)
