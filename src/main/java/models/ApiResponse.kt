/*
 * Serializable response envelope holding status, snake_case error fields and a typed payload, each
 * nullable and null when absent.
 */
package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
open class ApiResponse<T>(
        var status: Int? = null,
        @SerialName("error_code")
        var errorCode: String? = null,
        @SerialName("developer_message")
        var developerMessage: String? = null,
        var data: T? = null
)
