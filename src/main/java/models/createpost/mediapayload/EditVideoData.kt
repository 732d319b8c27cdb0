package models.createpost.mediapayload

import kotlinx.serialization.Serializable

//data payload wrapper for edit video
@Serializable
data class EditVideoData(
	var type: String? = "",
	var payload: List<EditVideoPayload>? = listOf())
