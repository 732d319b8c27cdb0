/*
 * Declares the store of creators opened from search, with two calls that empty it.
 */
package com.cyrorio.liketoknowit.search.globalsearch.model

/**
 * The creators opened from search, newest first.
 */
interface GlobalRecentInfluencersDao {
    fun insert(influencer: GlobalRecentInfluencer)

    fun loadRecentInfluencers(): List<GlobalRecentInfluencer>

    fun clearRecentInfluencers()

    fun clear()
}
