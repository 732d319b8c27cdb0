/*
 * Wraps edit-video data in a serializable envelope and converts it to and from JSON text using the
 * shared explicitNullsFormat settings.
 */
package models.createpost.mediapayload

import common.explicitNullsFormat
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

@Serializable
data class EditVideoDataPayload(
	var data: EditVideoData? = EditVideoData()
) {
	fun toJsonString(): String = explicitNullsFormat.encodeToString(this)

	/**
	 * Returns a newly decoded object and leaves this instance unchanged.
	 */
	fun fromJsonString(jsonString: String): EditVideoDataPayload =
		explicitNullsFormat.decodeFromString<EditVideoDataPayload>(jsonString)
}
