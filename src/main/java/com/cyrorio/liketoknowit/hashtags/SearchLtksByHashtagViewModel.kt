/*
 * Loads LTKs for one hashtag page by page, using the next cursor from the last response's meta,
 * and merges each response into the inherited result LiveData. The two public fetch methods differ
 * only in whether failed responses are posted. A filtered fetch is passed straight to the
 * repository with a callback.
 */
package com.cyrorio.liketoknowit.hashtags

import android.app.Application

import androidx.lifecycle.viewModelScope

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.Meta
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.LtksViewModel
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta
import com.cyrorio.liketoknowit.discover.model.ApiResponseListLtkWithPublisher

import models.StaticHashTag

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SearchLtksByHashtagViewModel(application: Application) :
    LtksViewModel<ApiResponseListLtkWithPublisher>(application), KoinComponent {

    /**
     * Cursor of the last request sent; repeated requests for the same cursor are ignored.
     */
    var lastNext: String = ""

    var _hashtag: StaticHashTag = StaticHashTag()

    private val ltksRepository: LtksRepository by inject()

    var thisMeta: Meta?
        get() = meta
        set(value) {
            meta = value
        }

    fun fetchLtks(hashtag: StaticHashTag) {
        _hashtag = hashtag
        fetchLtks(hashtag,
            meta?.next, false)
    }

    fun fetchLtksWithTerminalResult(hashtag: StaticHashTag) {
        _hashtag = hashtag
        fetchLtks(hashtag, meta?.next, true)
    }

    private fun fetchLtks(
        hashtag: StaticHashTag,
        next: String? = null,
        postTerminalErrors: Boolean
    ) {
        if (lastNext != next) {
            // A null cursor is stored as its string form, so the first null request runs but a
            // second one does not.
            lastNext = next.toString()
            val apiCall = ltksRepository.fetchLtksByHashtag(
                hashtag,
                next,
                viewModelScope
            )

            // Each call's source is removed on its first emission, making it a one-shot listener.
            result.addSource(apiCall) {
                result.removeSource(apiCall)
                // Meta is replaced even on failure, so a failed or null response resets the paging
                // cursor.
                meta = it?.meta
                if (it != null && it.isSuccessful) {
                    result.postValue(it)
                } else if (postTerminalErrors) {
                    // A null response becomes an error response so observers still receive a
                    // terminal value.
                    result.postValue(it ?: ApiResponse.error(null))
                }
            }
        }
    }

    /**
     * No request state or meta is kept here; results reach only runWhenDone, and limit defaults to
     * 20.
     */
    fun fetchFilteredLtksByHashtag(hashtag: String, filter: String, limit: Int = 20, lastId: String?, runWhenDone: (LtksMainDelta) -> Unit ) {
        return ltksRepository.fetchFilteredLtksByHashtag(hashtag = hashtag, filter = filter, limit = limit, lastLtkId = lastId, runWhenDone = runWhenDone)
    }
    companion object {
        const val FILTER_BY_FOLLOWING = "followed"
    }
}
