/*
 * Serializable wrapper whose "reaction" key holds a single ReactionSelectItem.
 */
package models

import kotlinx.serialization.Serializable

@Serializable
data class ReactionSelectResponse(
    val reaction: ReactionSelectItem
)
