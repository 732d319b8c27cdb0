/*
 * Serializable response holding one flag: whether the checked username is available.
 */
package models

import kotlinx.serialization.Serializable

@Serializable
data class ConsumerProfileCheckUsernameResponse(
    val available: Boolean,
)
