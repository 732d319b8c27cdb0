// Stand-in for the Snowplow Android tracker v6 TrackerController and its subject and media
// controllers (analytics service, not available here). Events are dropped, nothing is sent.
package com.snowplowanalytics.snowplow.controller

import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration
import com.snowplowanalytics.snowplow.configuration.SessionConfiguration
import com.snowplowanalytics.snowplow.configuration.TrackerConfiguration
import com.snowplowanalytics.snowplow.event.AbstractEvent
import com.snowplowanalytics.snowplow.media.configuration.MediaTrackingConfiguration
import java.util.concurrent.ConcurrentHashMap

/**
 * Holds the tracker's namespace and configurations, but track drops every event, whereas the
 * Snowplow tracker queues each one for sending to its collector.
 */
class TrackerController(
    val namespace: String,
    val network: NetworkConfiguration,
    val session: SessionConfiguration,
    val config: TrackerConfiguration,
) {
    val subject: SubjectController? = SubjectController()
    val media: MediaController? = MediaController()

    fun track(event: AbstractEvent) {
    }
}

class SubjectController {
    var userId: String? = null
}

class MediaController {
    private val tracked = ConcurrentHashMap<String, MediaTrackingConfiguration>()

    fun startMediaTracking(configuration: MediaTrackingConfiguration) {
        tracked[configuration.id] = configuration
    }

    fun endMediaTracking(id: String) {
        tracked.remove(id)
    }
}
