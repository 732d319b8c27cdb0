/*
 * Gson writes the editor's choices under the @SerializedName keys; mute and trim start false,
 * while the cover flag and the trimmed length stay null until set.
 */
package com.cyrorio.liketoknowit.publisher_flow.model

import com.google.gson.annotations.SerializedName

/**
 * What the creator did to a video in the editor, sent to the web posting page as JSON.
 */
class VideoMetadata {
    @SerializedName("muted")
    var muted: Boolean = false

    @SerializedName("trimmed")
    var trimmed: Boolean = false

    @SerializedName("selectedCover")
    var selectedCover: Boolean? = null

    /** Length of the trimmed video, in milliseconds. */
    @SerializedName("videoLength")
    var videoLength: Long? = null
}
