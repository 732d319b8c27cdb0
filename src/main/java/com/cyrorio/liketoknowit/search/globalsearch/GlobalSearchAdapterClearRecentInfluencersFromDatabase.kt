/*
 * Clears recent influencers through the adapter's app database DAO, suspending the caller.
 */
package com.cyrorio.liketoknowit.search.globalsearch

internal suspend fun GlobalSearchAdapter.clearRecentInfluencersFromDatabase() {
    appDatabase.globalRecentInfluencersDao.clearRecentInfluencers()
}
