// Stand-in for the Snowplow Android tracker v6 configuration classes (analytics service, not
// available here). They only hold what the app sets.
package com.snowplowanalytics.snowplow.configuration

import com.snowplowanalytics.snowplow.network.HttpMethod
import com.snowplowanalytics.snowplow.tracker.DevicePlatform
import com.snowplowanalytics.snowplow.tracker.LogLevel
import com.snowplowanalytics.snowplow.tracker.SessionState
import com.snowplowanalytics.snowplow.util.TimeMeasure

class NetworkConfiguration(val endpoint: String, val method: HttpMethod)

class SessionConfiguration(val foregroundTimeout: TimeMeasure, val backgroundTimeout: TimeMeasure) {
    private var sessionUpdateCallback: ((SessionState) -> Unit)? = null
    private var continueOnRestart: Boolean = false

    fun onSessionUpdate(callback: (SessionState) -> Unit): SessionConfiguration = apply { sessionUpdateCallback = callback }

    fun continueSessionOnRestart(continueSession: Boolean): SessionConfiguration =
        apply { continueOnRestart = continueSession }
}

class TrackerConfiguration(val appId: String) {
    var applicationContext: Boolean = false
    var screenContext: Boolean = false
    var platformContext: Boolean = false
    var deepLinkContext: Boolean = false
    var base64encoding: Boolean = false
    var devicePlatform: DevicePlatform = DevicePlatform.Mobile
    var exceptionAutotracking: Boolean = false
    var installAutotracking: Boolean = false
    var lifecycleAutotracking: Boolean = false
    var diagnosticAutotracking: Boolean = false
    var screenViewAutotracking: Boolean = false
    var screenEngagementAutotracking: Boolean = false
    var logLevel: LogLevel = LogLevel.ERROR
    var loggerDelegate: Any? = null
    var geoLocationContext: Boolean = false
    var sessionContext: Boolean = false
    var userAnonymisation: Boolean = false
}
