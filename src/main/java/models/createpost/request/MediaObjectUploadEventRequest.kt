/*
 * Builds the body that reports an upload event of a media object and encodes it to JSON with the
 * shared format. Only updateEvent is required. The client token and error code are optional and
 * stay null when not given.
 */
package models.createpost.request

import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Body of PATCH media_objects/{id}: an upload event of the media object.
 */
@Serializable
data class MediaObjectUploadEventRequest(
    @SerialName("update_event") val updateEvent: String,
    @SerialName("client_auth_token") val clientAuthToken: String? = null,
    @SerialName("error_code") val errorCode: String? = null,
) {
    /**
     * The shared format's settings decide whether null optional fields appear in the output.
     */
    fun toJsonString(): String = format.encodeToString(serializer(), this)
}
