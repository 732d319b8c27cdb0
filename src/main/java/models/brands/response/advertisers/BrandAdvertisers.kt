/*
 * Serializable holder for optional advertiser data, converted to and from JSON through the shared
 * format object.
 */
package models.brands.response.advertisers

import common.format
import kotlinx.serialization.Serializable

@Serializable
internal data class BrandAdvertisers(
    var data: AdvertiserData? = null
) {
    fun toJsonString(): String {
        return format.encodeToString(serializer(), this)
    }

    /**
     * Returns a new decoded object; the receiver stays unchanged.
     */
    fun fromJsonString(jsonString: String): BrandAdvertisers {
        return format.decodeFromString(serializer(), jsonString)
    }
}
