/*
 * Models a profile user record in which each field is nullable and defaults to null, with three
 * fields mapped to snake_case JSON keys.
 */
package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProfileUser(
    var id: String? = null,
    @SerialName("profile_id") var profileId: String? = null,
    @SerialName("rs_user_id") var rsUserId: Long? = null,
    @SerialName("sigil_id") var sigilId: String? = null,
    var status: String? = null,
)
