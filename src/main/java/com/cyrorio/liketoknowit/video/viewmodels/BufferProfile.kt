/*
 * Holds two fixed sets of video buffering, play-delay and resolution limits, each of which can
 * also yield a smaller fixed set for slow conditions.
 */
package com.cyrorio.liketoknowit.video.viewmodels

/**
 * Width and height default to Int.MAX_VALUE, so a profile that leaves them out has no size cap.
 */
enum class BufferProfile(
    val minBufferMs: Int,
    val maxBufferMs: Int,
    val playbackMs: Int,
    val rebufferMs: Int,
    val playDebounceMs: Long,
    val maxVideoWidth: Int = Int.MAX_VALUE,
    val maxVideoHeight: Int = Int.MAX_VALUE
) {
    INLINE(
        minBufferMs = 4000,
        maxBufferMs = 8000,
        playbackMs = 800,
        rebufferMs = 1500,
        playDebounceMs = 100L,
        maxVideoWidth = 720,
        maxVideoHeight = 1280
    ),
    FULL_BLEED(
        minBufferMs = 8000,
        maxBufferMs = 12000,
        playbackMs = 500,
        rebufferMs = 1000,
        playDebounceMs = 150L,
        maxVideoWidth = 1080,
        maxVideoHeight = 1920
    );

    /**
     * Builds a new overlay and leaves the entry unchanged; for example, INLINE goes from 4000–8000
     * ms at 720x1280 to 2000–4000 ms at 540x960. Any new entry needs its own branch here.
     */
    internal fun applyOnSlow(): LowDataVideoOverlay = when (this) {
        BufferProfile.INLINE -> LowDataVideoOverlay(
            minBufferMs = 2000,
            maxBufferMs = 4000,
            bufferForPlaybackMs = 300,
            maxVideoWidth = 540,
            maxVideoHeight = 960,
            maxVideoBitrate = 800_000
        )
        BufferProfile.FULL_BLEED -> LowDataVideoOverlay(
            minBufferMs = 4000,
            maxBufferMs = 8000,
            bufferForPlaybackMs = 300,
            maxVideoWidth = 720,
            maxVideoHeight = 1280,
            maxVideoBitrate = 800_000
        )
    }
}
