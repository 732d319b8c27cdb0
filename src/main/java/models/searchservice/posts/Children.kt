package models.searchservice.posts

import kotlinx.serialization.Serializable

/**
 * A child of a search hit: another entity (its type and id) the hit holds.
 */
@Serializable
data class Children(
    val type: String? = null,
    val id: String? = null,
)
