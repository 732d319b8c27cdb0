/*
 * Holds a mutable ProfileUser list serialized under profile_users, empty by default.
 */
package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProfileUsers(
    @SerialName("profile_users") var profileUsers: MutableList<ProfileUser> = mutableListOf()
)
