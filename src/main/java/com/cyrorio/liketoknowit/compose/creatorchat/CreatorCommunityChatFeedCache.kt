/*
 * Holds one feed snapshot per profile id in a thread-safe map shared by all callers, who read,
 * replace or drop entries.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

import java.util.concurrent.ConcurrentHashMap

/** In-memory feed cache keyed by creator profile id (process-lifetime). */
internal object CreatorCommunityChatFeedCache {
    private val byProfileId = ConcurrentHashMap<String, CachedCommunityFeedSnapshot>()

    fun get(profileId: String): CachedCommunityFeedSnapshot? = byProfileId[profileId]

    /**
     * Overwrites any earlier snapshot for the same id, so the last writer wins.
     */
    fun put(profileId: String, snapshot: CachedCommunityFeedSnapshot) {
        byProfileId[profileId] = snapshot
    }

    /**
     * Removing an id with no entry does nothing.
     */
    fun invalidate(profileId: String) {
        byProfileId.remove(profileId)
    }
}
