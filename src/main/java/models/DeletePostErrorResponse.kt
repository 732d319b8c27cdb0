/*
 * Serializable error body with a numeric status, mapping JSON keys error_code and
 * developer_message onto camelCase properties.
 */
package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeletePostErrorResponse(
    val status: Int,
    @SerialName("error_code")
    val errorCode: String,
    @SerialName("developer_message")
    val developerMessage: String
)
