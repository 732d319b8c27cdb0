/*
 * Holds buffer durations in milliseconds and video width, height and bitrate limits, where the
 * bitrate limit may be null.
 */
package com.cyrorio.liketoknowit.video.viewmodels

internal data class LowDataVideoOverlay(
    val minBufferMs: Int,
    val maxBufferMs: Int,
    val bufferForPlaybackMs: Int,
    val maxVideoWidth: Int,
    val maxVideoHeight: Int,
    val maxVideoBitrate: Int?,
)
