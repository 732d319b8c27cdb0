/*
 * Serializable request body holding one nullable user id, stored under the key rs_user_id.
 */
package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LinkProfileRequestBody(
    @SerialName("rs_user_id")
    var rsUserId: Long? = null
)
