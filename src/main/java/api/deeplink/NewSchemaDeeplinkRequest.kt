/*
 * A serializable request body for the "click/link" redirect POST. The SerialName annotations map
 * properties to snake_case keys, so clickId is written as "click_id".
 */
package api.deeplink

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

@Serializable
data class NewSchemaDeeplinkRequest(
    @SerialName("click_id")
    var clickId: String,

    @SerialName("api_client_id")
    var apiClientId: Int,

    @SerialName("consumer_id")
    var consumerId: String
) {
    fun toJsonString(): String {
        return format.encodeToString(this)
    }

    /**
     * Decodes the JSON into a new instance, then copies each field onto this one, so the object is
     * changed in place and nothing is returned. Malformed JSON or a missing key throws from
     * decodeFromString before any field changes.
     */
    fun fromJsonString(jsonString: String) {
        format.decodeFromString<NewSchemaDeeplinkRequest>(jsonString).also { newSchemaDeeplinkRequest ->
            this.clickId = newSchemaDeeplinkRequest.clickId
            this.apiClientId = newSchemaDeeplinkRequest.apiClientId
            this.consumerId = newSchemaDeeplinkRequest.consumerId
        }
    }
}
