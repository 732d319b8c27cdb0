/*
 * Serializable media entry whose type and origin have no defaults, so decoding fails if either is
 * missing.
 */
package models.createpost.request

import kotlinx.serialization.Serializable

@Serializable
data class CommunityChatDraftMedia(val type: String, val origin: String)
