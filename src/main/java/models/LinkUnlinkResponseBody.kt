/*
 * Serializable response body wrapping a nullable ProfileUser under the key profile_user,
 * defaulting to null.
 */
package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LinkUnlinkResponseBody(
    @SerialName("profile_user")
    var profileUser: ProfileUser? = null
)
