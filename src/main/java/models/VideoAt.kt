package models

/**
 * Position in the video feeds: the video inside a creator's page and the creator (page, tab) it
 * belongs to; `VideoAt(0, i)` is the first video of creator i.
 */
data class VideoAt(
    val videoIndex: Int = 0,
    val creatorIndex: Int = 0,
)
