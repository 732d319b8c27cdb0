package com.cyrorio.liketoknowit.featureflag.openfeature

import androidx.annotation.VisibleForTesting
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import java.util.Collections
import org.json.JSONObject
import timber.log.Timber

/**
 * Pushes a single Fullstory `experiment` event carrying the flag key and the variant whenever a
 * flag resolves to a variant not yet reported for it in this session.
 *
 * The event sink is internal so tests can swap in a recording sink and assert the payload shape
 * without standing up a real Fullstory agent.
 */
object FullstoryFlagExposureBridge {
    const val EVENT_NAME = "experiment"
    const val EXPERIMENT_KEY = "experimentKey"
    const val VARIANT_VALUE = "variantValue"

    // Key is the flag name, value is the variant payload. If the flag resolves again to the same
    // variant payload, this flag in this session has already exposed its event. This avoids duplicate
    // exposures if a flag is checked more than once.
    private val handledAssignments = Collections.synchronizedMap(mutableMapOf<String, String>())

    // Production routes to the Fullstory eventing; tests can reassign this var to capture the JSON payload.
    @VisibleForTesting
    internal var eventSink: (String, JSONObject) -> Unit = ::defaultEventSink

    fun report(flagKey: String, variantValue: String) {
        // The read and the write happen under the map's own lock. Two threads reporting the same
        // pair concurrently therefore emit only one event.
        synchronized(handledAssignments) {
            val current = handledAssignments[flagKey]
            if (current == variantValue) {
                return
            }
            // A different variant overwrites the previous one. A flag flipping A→B→A reports three
            // events, not two.
            handledAssignments[flagKey] = variantValue
        }

        // The sink runs outside the lock, so a slow sink does not block other reports. The
        // assignment is already recorded, so a failed send is never retried for the same variant.
        try {
            eventSink.invoke(EVENT_NAME, JSONObject().put(EXPERIMENT_KEY, flagKey).put(VARIANT_VALUE, variantValue))
        } catch (e: Exception) {
            // The failure is logged and swallowed. A broken sink never propagates into flag
            // evaluation.
            Timber.w(e, "FullstoryFlagExposureBridge: logFullstoryEvent failed for %s=%s", flagKey, variantValue)
        }
    }

    private fun defaultEventSink(name: String, payload: JSONObject) {
        Eventing.fullstoryEventing.logFullstoryEvent(name, payload)
    }

    @VisibleForTesting
    internal fun resetForTesting() {
        // Clearing the map lets the next report of any flag emit again.
        handledAssignments.clear()
        eventSink = ::defaultEventSink
    }
}
