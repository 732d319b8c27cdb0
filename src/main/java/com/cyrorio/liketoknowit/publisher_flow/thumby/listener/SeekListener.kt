/*
 * A listener turns the fraction into a time by multiplying by the video's length; for example,
 * 0.25 of a 40 s video is 10 s.
 */
package com.cyrorio.liketoknowit.publisher_flow.thumby.listener

/**
 * Told where (0 to 1 of the video) the creator moved the cover picker.
 */
interface SeekListener {
    fun onVideoSeeked(percentage: Float)
}
