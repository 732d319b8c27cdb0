/*
 * Holds optional media properties decoded from JSON, mapping snake_case keys onto camelCase
 * fields.
 */
package models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each field defaults to null, so missing keys still decode.
 */
@Serializable
data class ResponseTypeProperties(
    @SerialName("duration_milliseconds")
    var durationMilliseconds: Int? = null,
    @SerialName("has_audio_channel")
    var hasAudioChannel: Boolean? = null,
    var height: Int? = null,
    @SerialName("mime_type")
    var mimeType: String? = null,
    var resolution: String? = null,
    var width: Int? = null
)
