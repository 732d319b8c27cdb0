package models

/**
 * Position in the video feeds: the bucket (creator / tab) and the video inside it.
 */
data class VideoAt(
    val bucketIndex: Int = 0,
    val videoIndex: Int = 0,
)
