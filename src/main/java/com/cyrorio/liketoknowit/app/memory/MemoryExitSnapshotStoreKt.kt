/*
 * Shared helpers for replaying persisted memory-exit snapshots. writeCrashlyticsKeys mirrors every
 * snapshot field into Crashlytics keys, and toEventPayload builds the analytics event. toJson and
 * persistedMemoryExitSnapshotFromJson form the storage round trip.
 */
package com.cyrorio.liketoknowit.app.memory

import org.json.JSONObject

const val MEMORY_EXIT_EVENT_NAME = "memory_exit_detected"

fun writeCrashlyticsKeys(
    snapshot: PersistedMemoryExitSnapshot,
    crashlyticsGateway: MemoryExitCrashlyticsGateway,
) {
    crashlyticsGateway.setStringKey("memory_exit_category", snapshot.category)
    crashlyticsGateway.setIntKey("memory_exit_reason", snapshot.reason)
    crashlyticsGateway.setIntKey("memory_exit_importance", snapshot.importance)
    crashlyticsGateway.setLongKey("memory_exit_pss_kb", snapshot.pssKb)
    crashlyticsGateway.setLongKey("memory_exit_rss_kb", snapshot.rssKb)
    crashlyticsGateway.setLongKey("memory_exit_timestamp", snapshot.timestamp)
    crashlyticsGateway.setBooleanKey("memory_exit_trigger_profile", snapshot.triggerProfile)
    crashlyticsGateway.setStringKey("memory_exit_trigger_reason", snapshot.triggerReason)

    // Only snapshots that crossed a profiling threshold are also raised as a non-fatal, so
    // ordinary memory exits set keys without an issue report.
    if (snapshot.triggerProfile) {
        crashlyticsGateway.recordNonFatal(
            IllegalStateException(
                "memory_exit_replay triggerReason=${snapshot.triggerReason} pssKb=${snapshot.pssKb} rssKb=${snapshot.rssKb}",
            ),
        )
    }
}

/**
 * Same eight fields as toJson, plus a fixed source marker and the app version and build type
 * supplied by the caller.
 */
fun PersistedMemoryExitSnapshot.toEventPayload(
    appVersionName: String,
    appVersionCode: Int,
    buildType: String,
): JSONObject = JSONObject()
    .put("source", "next_launch_replay")
    .put("category", category)
    .put("reason", reason)
    .put("importance", importance)
    .put("pssKb", pssKb)
    .put("rssKb", rssKb)
    .put("timestamp", timestamp)
    .put("triggerProfile", triggerProfile)
    .put("triggerReason", triggerReason)
    .put("appVersionName", appVersionName)
    .put("appVersionCode", appVersionCode)
    .put("buildType", buildType)

internal fun PersistedMemoryExitSnapshot.toJson(): JSONObject = JSONObject()
    .put("category", category)
    .put("reason", reason)
    .put("importance", importance)
    .put("pssKb", pssKb)
    .put("rssKb", rssKb)
    .put("timestamp", timestamp)
    .put("triggerProfile", triggerProfile)
    .put("triggerReason", triggerReason)

/**
 * Missing numeric fields read as 0 and a missing triggerProfile as false; a blank or absent
 * triggerReason becomes none, matching toPersistedSnapshot.
 */
internal fun persistedMemoryExitSnapshotFromJson(json: JSONObject): PersistedMemoryExitSnapshot {
    val triggerReason = json.optString("triggerReason", "")
        .ifBlank { "none" }

    // A blank or missing category makes require throw IllegalArgumentException, so a record
    // without one is rejected rather than built.
    return PersistedMemoryExitSnapshot(
        category = json.optString("category", "").also { require(it.isNotBlank()) },
        reason = json.optInt("reason"),
        importance = json.optInt("importance"),
        pssKb = json.optLong("pssKb"),
        rssKb = json.optLong("rssKb"),
        timestamp = json.optLong("timestamp"),
        triggerProfile = json.optBoolean("triggerProfile"),
        triggerReason = triggerReason,
    )
}
