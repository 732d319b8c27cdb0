package com.cyrorio.liketoknowit.search.globalsearch.model

/**
 * A creator the user opened from search, the row of the "global_recent_influencers" table.
 */
class GlobalRecentInfluencer(
    val profileId: String,
    val cAt: Long? = System.currentTimeMillis(),
)
