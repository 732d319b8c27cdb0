/*
 * Storage for persisted memory-exit snapshots, written on detection and read on replay.
 */
package com.cyrorio.liketoknowit.app.memory

interface MemoryExitSnapshotStore {
    fun save(snapshot: PersistedMemoryExitSnapshot)
    fun consumeLatest(): PersistedMemoryExitSnapshot?
}
