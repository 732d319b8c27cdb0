/*
 * Calls the given callback exactly once, when both the async bootstrap signal and the
 * authenticated-content signal have arrived, in either order.
 */
package com.cyrorio.liketoknowit.appeventtracking.datadog

internal class DatadogAppFullyDisplayedGate(
    private val reportFullyDisplayed: () -> Unit,
) {
    private var asyncBootstrapCompleted = false
    private var authenticatedContentRendered = false
    /**
     * Latches after the first report, so repeated or late signals never call the callback again.
     */
    private var reported = false

    /**
     * Synchronized so two signals racing on different threads cannot both see the gate open and
     * report twice.
     */
    @Synchronized
    fun onAsyncBootstrapCompleted() {
        asyncBootstrapCompleted = true
        reportIfReady()
    }

    @Synchronized
    fun onAuthenticatedContentRendered() {
        authenticatedContentRendered = true
        reportIfReady()
    }

    private fun reportIfReady() {
        if (!reported && asyncBootstrapCompleted && authenticatedContentRendered) {
            reported = true
            reportFullyDisplayed()
        }
    }
}
