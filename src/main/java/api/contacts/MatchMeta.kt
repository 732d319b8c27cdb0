package api.contacts

import kotlinx.serialization.Serializable

/**
 * Paging of the contact matches: the cursor of the next page.
 */
@Serializable
data class MatchMeta(
    val next: String? = null,
)
