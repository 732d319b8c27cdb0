/*
 * Every field defaults to null, so a response missing media, id or state still decodes.
 */
package api.media

import kotlinx.serialization.Serializable

/**
 * Response of GET media/{id}: the media object and its processing state.
 */
@Serializable
data class MediaStatusResponse(
    val media: Media? = null,
) {
    @Serializable
    data class Media(
        val id: String? = null,
        val state: MediaState? = null,
    )
}
