/*
 * Holds media properties decoded from JSON (pixel size, duration in milliseconds, MIME type, audio
 * presence), with keys mapped by Gson @SerializedName.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost

import com.google.gson.annotations.SerializedName

/**
 * Any key missing from the payload stays null through the null defaults.
 */
@kotlinx.serialization.Serializable
data class ResponseTypeProperties(
	@SerializedName("duration_milliseconds")
	var durationMilliseconds: Int? = null,
	@SerializedName("has_audio_channel")
	var hasAudioChannel: Boolean? = null,
	@SerializedName("height")
	var height: Int? = null,
	@SerializedName("mime_type")
	var mimeType: String? = null,
	@SerializedName("resolution")
	var resolution: String? = null,
	@SerializedName("width")
	var width: Int? = null
) :
	java.io.Serializable
