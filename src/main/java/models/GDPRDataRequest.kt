/*
 * Serializable wrapper holding one request value under the serialized key data_request.
 */
package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GDPRDataRequest(
    @SerialName("data_request")
    val dataRequest: RequestType
)
