/*
 * Holds mutable playback details for one video: its URL, related IDs, timing values, caption and
 * layout information, and whether it has played.
 */
package com.cyrorio.liketoknowit.video

/**
 * Only videoUrl is required; the other fields start as null, or false for hasPlayed, and can be
 * filled in later.
 */
data class MediaPlaybackMetrics(
    var videoUrl: String,
    var ltkId: String? = null,
    var creatorId: String? = null,
    var videoBufferTime: Long? = null,
    var videoReadyTime: Long? = null,
    var videoPlayTime: Long? = null,
    var captionsEnabled: Boolean? = null,
    var viewerUserId: String? = null,
    var mediaObjectId: String? = null,
    var hasPlayed: Boolean = false,
    var playListSize: Int? = null,
    var caption: String? = null,
    var aspectRatio: String? = null
)
