package com.cyrorio.liketoknowit.app.memory

/**
 * Persisted snapshot of a previous process exit.
 */
data class PersistedMemoryExitSnapshot(
    val category: String,
    val reason: Int,
    val importance: Int,
    val pssKb: Long,
    val rssKb: Long,
    val timestamp: Long,
    val triggerProfile: Boolean,
    val triggerReason: String
)
