/*
 * Picks a page's source and returns a MainThreadMediatorLiveData at once, then posts the outcome
 * into it later. fetch tries the cache, the LiveData API source and the Rx source, in that order.
 * Both API paths end in onApiResponse, which updates the DataAccess paging maps and cache on an IO
 * coroutine. Both cache paths end in postFromCache, which also answers first pages that failed.
 */
package com.cyrorio.liketoknowit.wishcollection.api

import android.content.Context
import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.Meta
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import com.cyrorio.liketoknowit.wishcollection.model.WithMeta
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Runs one page request of a [DataAccess]: from the API when [fetch] is told so (or when nothing
 * is cached), else from the cache. A first page (empty cursor) from the API replaces the cached
 * list; the next-page cursor and the cached count are kept in the access's maps. When the API
 * fails, cached records are answered if there are any.
 */
class DataRequest<T, R>(private val access: DataAccess<T, R>) {

    fun fetch(
        context: Context,
        fromApi: Boolean,
        id: String,
        cursor: String,
        limit: Int?,
        lifeCycleScope: CoroutineScope,
        runWhenDone: (T) -> Unit = {},
    ): MainThreadMediatorLiveData<ApiResponse<T>> {
        val pageSize = limit ?: DEFAULT_LIMIT
        val result = MainThreadMediatorLiveData<ApiResponse<T>>(lifeCycleScope)
        val cached = access.recordsCached[id] ?: 0
        // The cache is used without asking the API only for a first page that already has cached
        // records. A later page with fromApi false still goes to the API. For example, 40 cached
        // records, an empty cursor and fromApi false answer from the cache.
        if (!fromApi && cursor.isEmpty() && cached > 0) {
            postFromCache(result, id, cursor, pageSize, lifeCycleScope, runWhenDone, null)
            return result
        }
        val source: LiveData<ApiResponse<T>>? = access.getApiSource(id, cursor, pageSize)
        if (source != null) {
            // Only the first emission is handled. The source is removed inside the observer, so a
            // later emission cannot store the same page a second time.
            result.addSource(source) { response ->
                result.removeSource(source)
                onApiResponse(result, response, id, cursor, pageSize, lifeCycleScope, runWhenDone, viaRx = false)
            }
            return result
        }
        val single = access.getApiSourceRx(id, cursor, pageSize)
        // With no API source of either kind, the cache is answered even if it is empty.
        if (single == null) {
            postFromCache(result, id, cursor, pageSize, lifeCycleScope, runWhenDone, null)
            return result
        }
        // The request runs on the IO scheduler and both outcomes arrive on the main thread. An
        // error becomes an error response, and the throwable goes along to onApiResponse.
        single.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { data -> onApiResponse(result, ApiResponse.success(data), id, cursor, pageSize, lifeCycleScope, runWhenDone, viaRx = true) },
                { error -> onApiResponse(result, ApiResponse.error(null), id, cursor, pageSize, lifeCycleScope, runWhenDone, viaRx = true, error = error) },
            )
        return result
    }

    private fun onApiResponse(
        result: MainThreadMediatorLiveData<ApiResponse<T>>,
        response: ApiResponse<T>?,
        id: String,
        cursor: String,
        limit: Int,
        lifeCycleScope: CoroutineScope,
        runWhenDone: (T) -> Unit,
        viaRx: Boolean,
        error: Throwable? = null,
    ) {
        val data = response?.data
        // A null answer, a failed answer or one with null data falls back to the cache only for a
        // first page that has cached records. Otherwise the repository's general network error
        // handling receives the answer.
        if (response == null || !response.isSuccessful || data == null) {
            if ((access.recordsCached[id] ?: 0) > 0 && cursor.isEmpty()) {
                postFromCache(result, id, cursor, limit, lifeCycleScope, runWhenDone, error)
            } else {
                access.repository.checkForGeneralNetworkServiceError(access.getResponseForApi(response), result, lifeCycleScope)
            }
            return
        }
        // The Rx count is -1 when unknown, so it is clamped to 0 and never lowers the cached
        // count.
        @Suppress("UNCHECKED_CAST")
        val size = if (viaRx) access.getApiResponseListSizeRx(data as? WithMeta).coerceAtLeast(0)
            else access.getApiResponseListSize(response as ApiResponse<T?>)
        // A missing meta or next cursor yields an empty string, which marks the list as complete
        // below.
        val next = (data as? WithMeta)?.meta?.next.orEmpty()
        // The maps and cache are written on this IO coroutine after result has already gone back
        // to the caller. If lifeCycleScope is cancelled, neither the write nor the answer happens.
        lifeCycleScope.launch(Dispatchers.IO) {
            // A first page replaces everything. With 20 records and next cursor "p2", the count
            // resets to 0 and ends at 20, nextPage becomes "p2" and haveAll becomes false.
            if (cursor.isEmpty()) {
                access.clearDataDelegate?.clearData()
                if (access.saveToCache) access.clearCache(id)
                access.recordsCached[id] = 0
            }
            if (access.saveToCache) {
                @Suppress("UNCHECKED_CAST")
                access.saveToCache(response as ApiResponse<T?>, id, limit)
            }
            access.recordsCached[id] = (access.recordsCached[id] ?: 0) + size
            access.nextPage[id] = next
            access.haveAll[id] = next.isEmpty()
            val answer = access.getResponseForApi(response)
            result.postValue(answer)
            // The callback runs on the main dispatcher, and only when the answer has data.
            answer.data?.let { launch(Dispatchers.Main) { runWhenDone(it) } }
        }
    }

    private fun postFromCache(
        result: MainThreadMediatorLiveData<ApiResponse<T>>,
        id: String,
        cursor: String,
        limit: Int,
        lifeCycleScope: CoroutineScope,
        runWhenDone: (T) -> Unit,
        error: Throwable?,
    ) {
        lifeCycleScope.launch(Dispatchers.IO) {
            val records = access.getRecsFromCache(id, cursor, limit)
            // An empty cache after a failure posts an error. Without an error, an empty cache
            // still answers success with an empty list.
            if (records.isEmpty() && error != null) {
                result.postValue(ApiResponse.error(null))
                return@launch
            }
            // The stored next cursor goes into the Meta so a cached answer can keep paging. It is
            // empty when the list is complete or was never fetched.
            val meta = Meta()
            meta.next = access.nextPage[id].orEmpty()
            val answer = access.getResponseForCache(records, meta)
            result.postValue(ApiResponse.success(answer))
            launch(Dispatchers.Main) { runWhenDone(answer) }
        }
    }

    companion object {
        /**
         * The page size used when fetch is given a null limit.
         */
        private const val DEFAULT_LIMIT = 20

        /**
         * The cursor to ask for the page after the [showingRecords] shown: the next page's cursor,
         * or "" when the list is complete.
         */
        @JvmStatic
        fun isThereMoreData(nextPage: String, showingRecords: Int): String =
            if (showingRecords <= 0) "" else nextPage
    }
}
