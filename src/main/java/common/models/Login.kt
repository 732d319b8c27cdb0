/*
 * Serializable login response mapping snake_case JSON keys to properties; every field has a
 * default, so absent keys decode without error.
 */
package common.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Login(
    @SerialName("developer_message")
    var developerMessage: String? = null,
    @SerialName("error_code")
    var errorCode: String? = null,
    @SerialName("status")
    var statusCode: Int = 0,
    var error: String? = null,
    @SerialName("error_description")
    var errorDescription: String? = null,
    var data: Data? = null,
)
