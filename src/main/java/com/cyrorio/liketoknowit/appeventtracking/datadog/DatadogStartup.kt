/*
 * Starts Datadog in a fixed order from one call: Ktor instrumentation first, then the core SDK,
 * then logs, tracing, the shared logger and RUM. The feature enables come after core
 * initialization, which they build on. sampleRate feeds both the logger's remote sampling and RUM
 * session sampling, while tracingSampleRate goes only to the Ktor instrumentation. RUM resource
 * URLs pass through sanitizeResourceUrl, and the signed-in user is identified last.
 */
package com.cyrorio.liketoknowit.appeventtracking.datadog

import android.content.Context
import android.util.Log
import com.datadog.android.Datadog
import com.datadog.android.DatadogSite
import com.datadog.android.core.configuration.Configuration
import com.datadog.android.log.Logger
import com.datadog.android.log.Logs
import com.datadog.android.log.LogsConfiguration
import com.datadog.android.privacy.TrackingConsent
import com.datadog.android.rum.GlobalRumMonitor
import com.datadog.android.rum.Rum
import com.datadog.android.rum.RumConfiguration
import com.datadog.android.rum.model.ResourceEvent
import com.datadog.android.trace.Trace
import com.datadog.android.trace.TraceConfiguration
import com.cyrorio.liketoknowit.account.User
import common.DatadogKtorInstrumentation
import java.net.URI

/**
 * Single-call Datadog RUM + Logs + APM startup for the consumer Android app.
 */
object DatadogStartup {

    fun initialize(
        context: Context,
        clientToken: String,
        applicationId: String,
        runtimeConfiguration: DatadogRuntimeConfiguration,
        versionName: String,
        versionCode: Int,
        sampleRate: Float,
        tracingSampleRate: Float,
        firstPartyHosts: List<String>,
        errorTypeDenylist: List<String>,
        debug: Boolean,
    ) {
        DatadogKtorInstrumentation.configure(firstPartyHosts, tracingSampleRate)
        // A repeated call skips core initialization but still re-runs every later step.
        if (!Datadog.isInitialized()) {
            Datadog.initialize(
                context,
                Configuration.Builder(
                    clientToken = clientToken,
                    env = runtimeConfiguration.environment,
                    variant = runtimeConfiguration.variant,
                    service = runtimeConfiguration.service,
                )
                    .setCrashReportsEnabled(true)
                    .setUseDeveloperModeWhenDebuggable(true)
                    .setVersion(versionName)
                    .useSite(runtimeConfiguration.site.toDatadogSite())
                    .setFirstPartyHosts(firstPartyHosts)
                    .build(),
                TrackingConsent.GRANTED,
            )
        }
        if (debug) Datadog.setVerbosity(Log.VERBOSE)

        Logs.enable(LogsConfiguration.Builder().build())
        Trace.enable(
            TraceConfiguration.Builder()
                .setNetworkInfoEnabled(true)
                .build(),
        )

        DatadogHandledErrorReporter.configure(errorTypeDenylist)

        // Each call replaces the shared logger on DataDogEventTrackingManager; its logs carry
        // trace and RUM context and are echoed to Logcat.
        DataDogEventTrackingManager.logger =
            Logger.Builder()
                .setBundleWithTraceEnabled(true)
                .setBundleWithRumEnabled(true)
                .setLogcatLogsEnabled(true)
                .setNetworkInfoEnabled(true)
                .setRemoteSampleRate(sampleRate)
                .setName("ltk_consumer_android_logger")
                .build()

        // A null view tracking strategy turns automatic views off, so views come only from
        // explicit startView/stopView calls such as TrackDatadogNavigation3View.
        Rum.enable(
            RumConfiguration.Builder(applicationId = applicationId)
                .setSessionSampleRate(sampleRate)
                .setResourceEventMapper { event: ResourceEvent ->
                    event.resource.url = sanitizeResourceUrl(event.resource.url)
                    // Returning the event keeps it; only its URL has been rewritten.
                    event
                }
                .useViewTrackingStrategy(null)
                .trackUserInteractions()
                .trackLongTasks()
                .trackNonFatalAnrs(true)
                .trackBackgroundEvents(true)
                .build(),
        )

        GlobalRumMonitor.get().addAttribute("app.build_number", versionCode)
        // Both values are null when no user is signed in.
        DatadogIdentity.identify(User.getCurrentUser()?.userId, User.getCurrentUser()?.email)
    }

    // Keeps only scheme, host and path; falls back to cutting query and fragment when the URL can't be parsed.
    internal fun sanitizeResourceUrl(url: String): String = runCatching {
        val uri = URI(url)
        "${uri.scheme}://${uri.host}${uri.path}"
    }.getOrElse {
        // Reached when URI throws, as with a space in the URL; cutting at '?' and then '#' drops
        // the query and fragment.
        url.substringBefore('?').substringBefore('#')
    }

    /**
     * The when is exhaustive, so a new Site value must be mapped here too.
     */
    private fun DatadogRuntimeConfiguration.Site.toDatadogSite(): DatadogSite = when (this) {
        DatadogRuntimeConfiguration.Site.EU1 -> DatadogSite.EU1
        DatadogRuntimeConfiguration.Site.US1 -> DatadogSite.US1
    }
}
