/*
 * Models a community chat draft request body as a serializable data class, with two properties
 * renamed to snake_case JSON keys.
 */
package models.createpost.request

import common.explicitNullsFormat
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable
data class CommunityChatDraftRequest(
    @SerialName("profile_id")
    val profileId: String,
    val type: String,
    val caption: String?,
    val media: List<CommunityChatDraftMedia>? = null,
    @SerialName("accepted_copyright_terms")
    val acceptedCopyrightTerms: Boolean? = null
) {
    /**
     * Encodes with the shared explicitNullsFormat instance, so that configuration decides how the
     * nullable caption, media and acceptedCopyrightTerms fields appear.
     */
    fun toJsonString(): String {
        return explicitNullsFormat.encodeToString(this)
    }
}
