/*
 * Clears recent search history through the adapter's app database DAO, suspending the caller.
 */
package com.cyrorio.liketoknowit.search.globalsearch

internal suspend fun GlobalSearchAdapter.clearSearchHistoryFromDatabase() {
    appDatabase.globalRecentlySearchedDao.clearRecentlySearched()
}
