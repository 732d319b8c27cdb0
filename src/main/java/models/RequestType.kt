/*
 * Carries one request type string, serialized under the request_type key.
 */
package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RequestType(
    @SerialName("request_type") val requestType: String
)
