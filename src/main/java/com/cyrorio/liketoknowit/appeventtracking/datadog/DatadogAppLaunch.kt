/*
 * Keeps one process-wide gate that reports app fully displayed to the global RUM monitor once both
 * launch signals have arrived.
 */
package com.cyrorio.liketoknowit.appeventtracking.datadog

import com.datadog.android.rum.GlobalRumMonitor

internal object DatadogAppLaunch {
    /**
     * Built once with the object, so every caller shares the same latch.
     */
    private val fullyDisplayedGate = DatadogAppFullyDisplayedGate {
        GlobalRumMonitor.get().reportAppFullyDisplayed()
    }

    fun onAsyncBootstrapCompleted() = fullyDisplayedGate.onAsyncBootstrapCompleted()

    fun onAuthenticatedContentRendered() = fullyDisplayedGate.onAuthenticatedContentRendered()
}
