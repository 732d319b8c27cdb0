package models

import kotlinx.serialization.Serializable

/**
 * Paging of the comments list: the cursor of the next page.
 */
@Serializable
data class CommentsMeta(
    val next: String? = null,
)
