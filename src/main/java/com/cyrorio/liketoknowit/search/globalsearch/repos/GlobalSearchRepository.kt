/*
 * Reads and writes the on-device search history through the two DAOs of the AppDatabase that Koin
 * injects. Both list properties run a fresh query on every read, so callers should read each one
 * once and keep the list.
 */
package com.cyrorio.liketoknowit.search.globalsearch.repos

import com.cyrorio.liketoknowit.database.AppDatabase
import com.cyrorio.liketoknowit.search.globalsearch.model.GlobalRecentInfluencer
import com.cyrorio.liketoknowit.search.globalsearch.model.GlobalRecentlySearched
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The search history kept on the device: recent searches and creators opened from search. Calls
 * block, so callers run them off the main thread.
 */
class GlobalSearchRepository : KoinComponent {

    private val appDatabase: AppDatabase by inject()

    val globalRecentInfluencers: List<GlobalRecentInfluencer>
        get() = appDatabase.globalRecentInfluencersDao.loadRecentInfluencers()

    val globalSearchTerms: List<GlobalRecentlySearched>
        get() = appDatabase.globalRecentlySearchedDao.loadRecentlySearched()

    /**
     * Trimming here and in removeGlobalSearchTerm keeps stored terms in one form: " shoes " is
     * saved as "shoes", and remove(" shoes") deletes it. A blank query is not saved at all.
     */
    fun addGlobalSearchTerm(query: String) {
        val trimmed = query.trim()
        if (trimmed.isNotEmpty()) appDatabase.globalRecentlySearchedDao.insert(GlobalRecentlySearched(trimmed))
    }

    fun removeGlobalSearchTerm(query: String) {
        appDatabase.globalRecentlySearchedDao.remove(query.trim())
    }
}
