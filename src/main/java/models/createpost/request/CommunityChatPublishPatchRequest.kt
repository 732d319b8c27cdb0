package models.createpost.request

import common.explicitNullsFormat
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable
data class CommunityChatPublishPatchRequest(
    val state: String,
    val caption: String? = null,
    @SerialName("accepted_copyright_terms")
    val acceptedCopyrightTerms: Boolean? = null
) {
    /**
     * Uses the same explicitNullsFormat encoder as the draft request.
     */
    fun toJsonString(): String {
        return explicitNullsFormat.encodeToString(this)
    }
}
