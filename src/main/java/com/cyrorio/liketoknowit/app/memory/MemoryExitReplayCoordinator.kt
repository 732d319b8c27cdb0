/*
 * Replays a memory-exit snapshot saved by an earlier run. It takes the store's latest entry and
 * builds one payload that adds app version and build type. It sends that payload to both analytics
 * sinks, then sets Crashlytics keys.
 */
package com.cyrorio.liketoknowit.app.memory

import org.json.JSONObject

class MemoryExitReplayCoordinator(
    private val snapshotStore: MemoryExitSnapshotStore,
    private val emitToSnowplow: (eventName: String, payload: JSONObject) -> Boolean,
    private val emitToFullstory: (eventName: String, payload: JSONObject) -> Boolean,
    private val crashlyticsGateway: MemoryExitCrashlyticsGateway,
    private val appVersionName: String,
    private val appVersionCode: Int,
    private val buildType: String,
) {
    /**
     * Returns null and emits nothing when the store has no snapshot; otherwise returns the
     * replayed snapshot.
     */
    fun replayLatestSnapshot(): PersistedMemoryExitSnapshot? {
        val snapshot = snapshotStore.consumeLatest() ?: return null
        val payload = snapshot.toEventPayload(
            appVersionName = appVersionName,
            appVersionCode = appVersionCode,
            buildType = buildType,
        )
        // Each sink gets its own copy parsed from the payload text, so changes made by one cannot
        // reach the other.
        emitToSnowplow(MEMORY_EXIT_EVENT_NAME, JSONObject(payload.toString()))
        emitToFullstory(MEMORY_EXIT_EVENT_NAME, JSONObject(payload.toString()))
        writeCrashlyticsKeys(snapshot, crashlyticsGateway)
        return snapshot
    }
}
