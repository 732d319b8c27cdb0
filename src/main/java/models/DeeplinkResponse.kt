/*
 * Serializable response holding a success flag, a status code and error fields read from
 * snake_case keys; each field is null when its key is missing.
 */
package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeeplinkResponse(
    var success: Boolean? = null,
    var status: Int? = null,
    @SerialName("error_code") var errorCode: String? = null,
    @SerialName("developer_message") var developerMessage: String? = null
)
