/*
 * Builds the debug-menu text for the remote flag source on each call. It reads
 * OpenFeatureRuntime's active backend, relay host and last remote error, and OpenFeatureClient's
 * initialization flag, so the result always reflects current state. It caches nothing.
 */
package com.cyrorio.liketoknowit.featureflag.openfeature

/**
 * What the debug menu shows of the remote flag source (OFREP relay): which backend is active,
 * its host, whether flags are served yet and the last remote error.
 */
object OpenFeatureFlagBackend {

    /** One line of status, e.g. "GO_FEATURE_FLAG_RELAY @ host · ready · last error: none". */
    fun ofrepDebugStatusLine(): String {
        val backend = OpenFeatureRuntime.activeBackend
        val host = OpenFeatureRuntime.relayHostForDisplay() ?: "no relay"
        val state = if (OpenFeatureClient.isInitialized) "ready" else "not initialized"
        val error = OpenFeatureRuntime.lastRemoteError ?: "none"
        return "$backend @ $host · $state · last error: $error"
    }

    /** The name the flag reports give as their source: the active backend. */
    fun ofrepDebugLogTag(): String = "OFREP/${OpenFeatureRuntime.activeBackend.name}"
}
