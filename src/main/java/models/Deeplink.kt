/*
 * Holds one deeplink session record (link, client platform details, creation time, optional
 * outcome fields and user) as mutable properties that round-trip through the shared `format` JSON
 * instance. `toJsonString` encodes the current values, and `fromJsonString` decodes into a
 * temporary copy and then overwrites this instance's fields in place.
 */
package models

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import org.koin.core.component.KoinComponent

@Serializable
data class Deeplink(
    @SerialName("deeplink_session_id")
    var deepLinkSessionId: String,
    @SerialName("deeplink")
    var deeplinkUrl: String,
    var locale: String,
    var os: String,
    @SerialName("os_version")
    var osVersion: String,
    @SerialName("client_version")
    var clientVersion: String,
    @SerialName("created_at")
    var createdAt: Long,
    @SerialName("deeplink_data")
    var deepLinkData: JsonObject?,
    var success: Boolean?,
    @SerialName("reason_code")
    var reasonCode: String?,
    @SerialName("failure_message")
    var failureMessage: String?,
    @SerialName("user_id")
    var userId: String,
) : KoinComponent {
    companion object {}

    fun toJsonString(): String = format.encodeToString(serializer(), this)

    /**
     * Decoding runs before any assignment, so malformed input throws and leaves this object
     * unchanged. Otherwise all twelve fields are replaced, nulls included.
     */
    fun fromJsonString(jsonString: String) {
        val deeplink = format.decodeFromString(serializer(), jsonString)
        this.deepLinkSessionId = deeplink.deepLinkSessionId
        this.deeplinkUrl = deeplink.deeplinkUrl
        this.locale = deeplink.locale
        this.os = deeplink.os
        this.osVersion = deeplink.osVersion
        this.clientVersion = deeplink.clientVersion
        this.createdAt = deeplink.createdAt
        this.deepLinkData = deeplink.deepLinkData
        this.success = deeplink.success
        this.reasonCode = deeplink.reasonCode
        this.failureMessage = deeplink.failureMessage
        this.userId = deeplink.userId
    }
}
