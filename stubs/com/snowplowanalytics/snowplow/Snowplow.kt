// Stand-in for the Snowplow Android tracker v6 entry point (analytics service, not available
// here). It builds a local tracker that keeps the default tracker and sends nothing anywhere.
package com.snowplowanalytics.snowplow

import android.content.Context
import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration
import com.snowplowanalytics.snowplow.configuration.SessionConfiguration
import com.snowplowanalytics.snowplow.configuration.TrackerConfiguration
import com.snowplowanalytics.snowplow.controller.TrackerController

object Snowplow {
    @Volatile
    private var default: TrackerController? = null

    @JvmStatic
    fun createTracker(
        context: Context,
        namespace: String,
        network: NetworkConfiguration,
        session: SessionConfiguration,
        tracker: TrackerConfiguration,
    ): TrackerController = TrackerController(namespace, network, session, tracker).also { default = it }

    val defaultTracker: TrackerController?
        @JvmName("defaultTrackerValue") get() = default

    @JvmStatic
    fun getDefaultTracker(): TrackerController? = default
}
