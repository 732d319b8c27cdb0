/*
 * Builds and starts the Snowplow tracker from network, session and tracker configurations, then
 * returns its controller. Visit attribution is initialized first and notified on each session
 * update; its failures are logged and swallowed so they cannot stop tracker creation. The
 * collector URL comes from the stored debug config, with a fixed endpoint used when that value
 * comes back null from nullIfBlank. The session callback writes latestSessionState, so it stays
 * null until the tracker reports a session. After creation, the guaranteed user's id is bound to
 * the tracker subject.
 */
package com.cyrorio.liketoknowit.appeventtracking.adapters.snowplow

import android.content.Context

import applicationstorage.ApplicationStorage

import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.account.guaranteedUser
import com.snowplowanalytics.snowplow.Snowplow
import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration
import com.snowplowanalytics.snowplow.configuration.SessionConfiguration
import com.snowplowanalytics.snowplow.configuration.TrackerConfiguration
import com.snowplowanalytics.snowplow.controller.TrackerController
import com.snowplowanalytics.snowplow.network.HttpMethod
import com.snowplowanalytics.snowplow.tracker.DevicePlatform
import com.snowplowanalytics.snowplow.tracker.LogLevel
import com.snowplowanalytics.snowplow.tracker.SessionState
import com.snowplowanalytics.snowplow.util.TimeMeasure

import common.extensions.KotlinExtensions

import java.util.concurrent.TimeUnit

import org.koin.java.KoinJavaComponent

import timber.log.Timber

/**
 * The tracker controller is handed back to the caller and not stored here; this class keeps only
 * the latest session state.
 */
class SnowplowStartup {
    /**
     * Resolved lazily through Koin on first access, which is the debugConfig read in
     * startupSnowPlow, so ApplicationStorage must be registered before that call.
     */
    private val applicationStorage: ApplicationStorage by KoinJavaComponent.inject(ApplicationStorage::class.java)

    /**
     * Latest session state pushed by the `onSessionUpdate` callback registered in
     * [startupSnowPlow].
     */
    var latestSessionState: SessionState? = null

    // region Snowplow

    /**
     * Initializes Snowplow with appropriate tracker configuration
     */
    fun startupSnowPlow(applicationContext: Context): TrackerController {
        // Visit attribution must not block tracker startup.
        try {
            SnowplowVisitAttribution.initialize(applicationContext)
        } catch (e: Exception) {
            Timber.w(e, "${SnowplowEventLogger.TAG} visit-attribution initialization failed")
        }

        // Snowplow Network Configuration
        val debugConfig = applicationStorage.debugConfig
        val networkConfig = NetworkConfiguration(
            with(KotlinExtensions) { debugConfig.getSnowplowConnectorUrl().nullIfBlank() } ?: "https://com-ltk-prod1.collector.snplow.net",
            HttpMethod.POST
        )

        // Snowplow Session Configuration (foreground timeout, background timeout)
        val sessionConfig = SessionConfiguration(
            TimeMeasure(6, TimeUnit.MINUTES),
            TimeMeasure(30, TimeUnit.SECONDS)
        )
            // Keeps the latest SessionState on every session update.
            .onSessionUpdate { state ->
                latestSessionState = state
                // latestSessionState is assigned before this block, so the new state is kept even
                // when attribution throws.
                try {
                    SnowplowVisitAttribution.onSessionUpdate()
                } catch (e: Exception) {
                    Timber.w(e, "${SnowplowEventLogger.TAG} visit-attribution onSessionUpdate failed")
                }
            }
            // Snowplow Session recovery options
            .continueSessionOnRestart(true)

        val trackerConfig = TrackerConfiguration("com.cyrorio.liketoknowit").apply {
            // Snowplow Context enablement options
            this.applicationContext = true
            screenContext = true

            // Snowplow tracker options
            platformContext = true
            deepLinkContext = true
            base64encoding = true
            devicePlatform = DevicePlatform.Mobile
            exceptionAutotracking = true
            installAutotracking = true
            lifecycleAutotracking = true
            diagnosticAutotracking = true

            // Automatic screen_view events are off.
            screenViewAutotracking = false

            screenEngagementAutotracking = true

            // Debugging helper
            logLevel = LogLevel.ERROR
            loggerDelegate = null

            // Snowplow Auto-tracking configuration
            geoLocationContext = false
            sessionContext = true
            userAnonymisation = false
        }

        // Startup Snowplow
        val tracker = Snowplow.createTracker(applicationContext, "com.cyrorio.liketoknowit", networkConfig, sessionConfig, trackerConfig)

        // Bind the guaranteed user's id to subject.userId. Failures here must not
        // block tracker startup.
        try {
            // A blank id becomes null here, so the subject's userId is cleared rather than set to
            // a blank string.
            val userId = with(KotlinExtensions) { User.guaranteedUser.userId.nullIfBlank() }
            // When the tracker has no subject the safe call skips the assignment, yet the log
            // below still runs.
            tracker.subject?.userId = userId
            // Reports only whether an id was found, never the id itself, and not whether a subject
            // existed.
            Timber.d("${SnowplowEventLogger.TAG} subject.userId bound on tracker init: %s", if (userId != null) "<set>" else "<null>")
        } catch (t: Throwable) {
            // Catches Throwable rather than Exception, so even errors from reading the guaranteed
            // user leave startup intact.
            Timber.w(t, "${SnowplowEventLogger.TAG} subject.userId bind failed on tracker init")
        }

        // Returned whether or not the user id was bound.
        return tracker
    }

    // endregion
}
