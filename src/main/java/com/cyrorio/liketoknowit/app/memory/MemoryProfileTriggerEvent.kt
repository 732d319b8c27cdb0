/*
 * Immutable record of one profile trigger with its PSS and RSS readings.
 */
package com.cyrorio.liketoknowit.app.memory

data class MemoryProfileTriggerEvent(
    val category: String,
    val pssKb: Long,
    val rssKb: Long,
    val timestamp: Long,
    val triggerReason: String
)
