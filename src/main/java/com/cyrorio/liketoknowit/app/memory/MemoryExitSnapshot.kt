/*
 * Holds one memory-related process exit as read from the system.
 */
package com.cyrorio.liketoknowit.app.memory

data class MemoryExitSnapshot(
    val category: String,
    val reason: Int,
    val importance: Int,
    val pssKb: Long,
    val rssKb: Long,
    val timestamp: Long,
)
