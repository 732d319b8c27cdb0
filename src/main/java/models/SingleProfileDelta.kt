package models

import kotlinx.serialization.Serializable

/**
 * Response of the single-profile endpoints: {"profile": {...}}.
 */
@Serializable
data class SingleProfileDelta(
    val profile: Profile = Profile(),
)
