/*
 * Pure helpers that classify process exits, decide whether memory use warrants profiling and
 * convert exit records into snapshots. ApplicationExitInfo.toSnapshot feeds
 * latestMemoryExitSnapshot, and toPersistedSnapshot adds the trigger decision to its result.
 */
package com.cyrorio.liketoknowit.app.memory

import android.app.ApplicationExitInfo

fun memoryExitCategory(reason: Int): String? = when (reason) {
    ApplicationExitInfo.REASON_LOW_MEMORY -> "low-memory"
    ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE -> "resource-pressure"
    else -> null
}

/**
 * Inclusive thresholds in KB: 262,144 for PSS and 393,216 for RSS.
 */
private const val PROFILE_TRIGGER_PSS_KB = 256L * 1024L
private const val PROFILE_TRIGGER_RSS_KB = 384L * 1024L

fun shouldTriggerMemoryProfile(pssKb: Long, rssKb: Long): Boolean =
    memoryProfileTriggerReason(pssKb, rssKb) != null

/**
 * Example: pssKb 300,000 and rssKb 200,000 breach only PSS, giving pss-threshold; values below
 * both thresholds give null.
 */
fun memoryProfileTriggerReason(pssKb: Long, rssKb: Long): String? {
    val pssBreach = pssKb >= PROFILE_TRIGGER_PSS_KB
    val rssBreach = rssKb >= PROFILE_TRIGGER_RSS_KB

    return when {
        pssBreach && rssBreach -> "pss-and-rss-threshold"
        pssBreach -> "pss-threshold"
        rssBreach -> "rss-threshold"
        else -> null
    }
}

/**
 * Stores a missing trigger reason as the string none, with triggerProfile false.
 */
fun MemoryExitSnapshot.toPersistedSnapshot(): PersistedMemoryExitSnapshot {
    val triggerReason = memoryProfileTriggerReason(pssKb = pssKb, rssKb = rssKb)
    return PersistedMemoryExitSnapshot(
        category = category,
        reason = reason,
        importance = importance,
        pssKb = pssKb,
        rssKb = rssKb,
        timestamp = timestamp,
        triggerProfile = triggerReason != null,
        triggerReason = triggerReason ?: "none",
    )
}

/**
 * Empty input gives null; when timestamps are equal, the first such exit wins.
 */
fun latestMemoryExitSnapshot(exits: List<MemoryExitSnapshot>): MemoryExitSnapshot? =
    exits.maxByOrNull { it.timestamp }

internal fun ApplicationExitInfo.toSnapshot(): MemoryExitSnapshot? {
    val category = memoryExitCategory(reason) ?: return null

    return MemoryExitSnapshot(
        category = category,
        reason = reason,
        importance = importance,
        pssKb = pss.toLong(),
        rssKb = rss.toLong(),
        timestamp = timestamp,
    )
}
