/*
 * Describes one commission offer read from snake_case JSON keys; absent keys decode to empty
 * strings or a null advertiser id.
 */
package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

@Serializable
data class CommissionOffer(
    @SerialName("advertiser_id") val advertiserId: JsonPrimitive? = null,
    @SerialName("tier_code") val tierCode: String = "",
    @SerialName("rate_type") val rateType: String = "",
    @SerialName("rate_value") val rateValue: String = ""
) {
    fun getAdvertiserIdOrNull(): String? {
        // A JSON null or blank content gives null, while a number such as 42 gives "42".
        return advertiserId?.contentOrNull?.takeIf { it.isNotBlank() }
    }
}
