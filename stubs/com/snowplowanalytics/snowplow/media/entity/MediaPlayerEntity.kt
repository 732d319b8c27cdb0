// Stand-in for the Snowplow Android tracker v6 MediaPlayerEntity (analytics service, not
// available here).
package com.snowplowanalytics.snowplow.media.entity

/**
 * Carries only the playback time and the duration.
 */
class MediaPlayerEntity(
    val currentTime: Double? = null,
    val duration: Double? = null,
)
