// Stand-in for the Snowplow Android tracker v6 MediaTrackingConfiguration (analytics service, not
// available here).
package com.snowplowanalytics.snowplow.media.configuration

import com.snowplowanalytics.snowplow.media.entity.MediaPlayerEntity

/**
 * Keeps only the ID, player and session flag of Snowplow's fuller media tracking options.
 */
class MediaTrackingConfiguration(
    val id: String,
    val player: MediaPlayerEntity? = null,
    val session: Boolean = true,
)
