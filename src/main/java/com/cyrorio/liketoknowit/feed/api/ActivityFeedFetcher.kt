/*
 * Wraps ActivitiesApiClient with the base fetcher's authorization token and a fixed page size.
 * Each call returns the client's LiveData, or null when there is no token, so callers must handle
 * the null case.
 */
package com.cyrorio.liketoknowit.feed.api

import android.content.Context
import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.BaseApiFetcher
import com.cyrorio.liketoknowit.api.clientfactory.ClientFactory
import com.cyrorio.liketoknowit.feed.api.model.ActivitiesMainDelta

/**
 * Reads the activity feed page by page; null when no one is signed in.
 */
class ActivityFeedFetcher(context: Context) : BaseApiFetcher<ActivitiesMainDelta>(context) {

    /** The page after [lastId]; null for the newest page. */
    fun fetchActivities(lastId: String?): LiveData<ApiResponse<ActivitiesMainDelta>>? =
        authorizationToken?.let { ClientFactory.activitiesApiClient.fetchActivities(it, PAGE_SIZE, lastId) }

    /**
     * Same as fetchActivities(null), which asks for the newest page.
     */
    fun getActivities(): LiveData<ApiResponse<ActivitiesMainDelta>>? = fetchActivities(null)

    /**
     * The cursor is passed on unchanged as last_id.
     */
    fun getActivities(cursor: String?): LiveData<ApiResponse<ActivitiesMainDelta>>? = fetchActivities(cursor)

    companion object {
        // Sent as limit on every request.
        private const val PAGE_SIZE = 20
    }
}
