/*
 * Declares the hooks one paged list supplies so DataRequest can fetch it, size each answer, store
 * it and read it back. A subclass provides getApiSource or getApiSourceRx; DataRequest tries the
 * LiveData source first. The paging maps are passed in rather than owned, and DataRequest writes
 * to them from an IO coroutine, so whoever supplies them sees the updated state.
 */
package com.cyrorio.liketoknowit.wishcollection.api

import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.Meta
import com.cyrorio.liketoknowit.app.AbstractRepository
import com.cyrorio.liketoknowit.wishcollection.delegates.ClearDataDelegate
import com.cyrorio.liketoknowit.wishcollection.model.WithMeta
import io.reactivex.Single

/**
 * How one paged list (of records R, answered as T) is read from the API and the local cache.
 * The three maps are the repository's paging state for this list, keyed by [id]: whether every
 * page is cached, how many records are cached and the next page's cursor. [DataRequest] runs it.
 */
abstract class DataAccess<T, R>(
    val id: String,
    internal val haveAll: MutableMap<String, Boolean>,
    internal val recordsCached: MutableMap<String, Int>,
    internal val nextPage: MutableMap<String, String>,
    internal val repository: AbstractRepository,
    val syncType: Int,
    internal val clearDataDelegate: ClearDataDelegate?,
    internal val saveToCache: Boolean,
) {
    /** The API call as LiveData; null when this list is read through [getApiSourceRx]. */
    open fun getApiSource(id: String, cursor: String, limit: Int): LiveData<ApiResponse<T>>? = null

    /**
     * The API call as an Rx Single. It is used only when getApiSource answers null.
     */
    open fun getApiSourceRx(id: String, cursor: String, limit: Int): Single<T>? = null

    /**
     * The record count of a LiveData answer, which is added to the cached count after the page is
     * handled.
     */
    abstract fun getApiResponseListSize(apiResponse: ApiResponse<T?>): Int

    /** Record count of an answer of [getApiSourceRx]; -1 when unknown. */
    open fun getApiResponseListSizeRx(meta: WithMeta?): Int = -1

    abstract fun getRecsFromCache(id: String, cursor: String, limit: Int): List<R>

    /**
     * Wraps cached records, and a Meta carrying the stored next cursor, into the answer type.
     */
    abstract fun getResponseForCache(list: List<R>, meta: Meta): T

    /**
     * Called on success and on failure, where it may receive null. On failure its result goes to
     * the repository's error check.
     */
    abstract fun getResponseForApi(apiResponse: ApiResponse<T>?): ApiResponse<T>

    /**
     * Called only when saveToCache is true. For a first page it runs after clearCache has emptied
     * the list.
     */
    abstract fun saveToCache(apiResponse: ApiResponse<T?>, id: String, limit: Int)

    abstract fun clearCache(key: String)
}
