/*
 * Reads the recent searches from the DAO found through Koin, filters them in memory and posts the
 * list as a success.
 */
package com.cyrorio.liketoknowit.publisher_flow

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.database.AppDatabase
import com.cyrorio.liketoknowit.publisher_flow.model.RecentlySearchedPublisherProducts
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import org.koin.java.KoinJavaComponent

/**
 * Posts the creator's recent product searches, newest first, to [summaryResponse]; with a
 * [query], only the searches that start with it. Runs on the calling (background) thread.
 */
internal fun fetchRecentlySearchedPublisherProductJob(
    query: String?,
    repository: PublisherFlowRepository,
    summaryResponse: MainThreadMediatorLiveData<ApiResponse<List<RecentlySearchedPublisherProducts>?>?>
) {
    // A null or blank query keeps every search. Otherwise the match is a case-insensitive prefix,
    // e.g. "bo" keeps "Boots" but not "ankle boots".
    val recentlySearched = KoinJavaComponent.get<AppDatabase>(AppDatabase::class.java)
        .recentlySearchedPublisherProductDao
        .getRecentlySearched()
        .filter { query.isNullOrBlank() || it.searchQuery.startsWith(query, ignoreCase = true) }
    summaryResponse.postValue(ApiResponse.success(recentlySearched))
}
