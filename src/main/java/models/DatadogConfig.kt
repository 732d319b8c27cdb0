/*
 * Holds sampling rates and two string lists as a mutable record that converts to and from JSON
 * through the shared format instance; decoding refills an existing object in place.
 */
package models

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

@Serializable
data class DatadogConfig(
    @SerialName("sampling_rate")
    var samplingRate: Float,
    @SerialName("tracing_sampling_rate")
    var tracingSamplingRate: Float,
    @SerialName("first_party_hosts_whitelist")
    var firstPartyHostsWhitelist: List<String> = listOf(),

    @SerialName("error_type_denylist")
    var errorTypeDenylist: List<String> = listOf(),

) {
    fun toJsonString(): String {
        return format.encodeToString(this)
    }

    fun fromJsonString(jsonString: String) {
        // Decoding runs before any assignment, so malformed input throws and leaves this object
        // unchanged.
        val res = format.decodeFromString<DatadogConfig>(jsonString)
        samplingRate = res.samplingRate
        tracingSamplingRate = res.tracingSamplingRate
        firstPartyHostsWhitelist = res.firstPartyHostsWhitelist
        errorTypeDenylist = res.errorTypeDenylist
    }

}
