/*
 * Sends handled errors to both the shared Datadog logger and RUM with the same message and
 * attributes, unless the type is in the denylist set by configure.
 */
package com.cyrorio.liketoknowit.appeventtracking.datadog

import com.datadog.android.rum.GlobalRumMonitor
import com.datadog.android.rum.RumErrorSource

object DatadogHandledErrorReporter {
    /**
     * Volatile so a set swapped in by configure is seen by report on other threads; it is replaced
     * whole, never changed in place.
     */
    @Volatile
    private var deniedTypes: Set<String> = emptySet()

    fun configure(errorTypeDenylist: List<String>) {
        deniedTypes = errorTypeDenylist.toSet()
    }

    fun report(
        type: String,
        category: String,
        throwable: Throwable,
        attributes: Map<String, Any?> = emptyMap(),
    ) {
        // Exact, case-sensitive match; before configure the set is empty, so nothing is dropped.
        if (type in deniedTypes) {
            return
        }

        // error.type and error.category overwrite caller keys with the same names, because the
        // right-hand map wins.
        val enriched = attributes + mapOf(
            "error.type" to type,
            "error.category" to category
        )
        DataDogEventTrackingManager.logger?.e("Handled $category error: $type", throwable, enriched)
        GlobalRumMonitor.get().addError(
            "Handled $category error: $type",
            RumErrorSource.SOURCE,
            throwable,
            enriched
        )
    }
}
