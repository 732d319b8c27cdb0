/*
 * Backs the feed screen: it pages activity LTKs, loads recommended "for you" profiles and imports
 * likes, each through a one-shot MainThreadMediatorLiveData that detaches its repository source on
 * the first emission. Activity paging uses the inherited meta cursor, which a refresh clears and
 * each successful page advances. A likes import is a start call followed by status polling in
 * getImportLikes on the main looper. EventTrackingManager is told about start, pending,
 * completion, timeout and errors, and each of these calls receives the iteration field, which
 * counts finished imports.
 */
package com.cyrorio.liketoknowit.feed

import android.app.Application
import android.os.Handler
import android.os.Looper

import androidx.lifecycle.viewModelScope

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.error.ApiError
import com.cyrorio.liketoknowit.api.error.ApiException
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.discover.LtksRepository
import com.cyrorio.liketoknowit.discover.LtksViewModel
import com.cyrorio.liketoknowit.discover.model.ApiResponseListLtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.likes.LikesRepository
import com.cyrorio.liketoknowit.likes.api.LikesImportDelta
import com.cyrorio.liketoknowit.likes.api.LikesImportMainDelta
import com.cyrorio.liketoknowit.publishers.api.RecommendedProfilesDelta
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData

import kotlinx.coroutines.CoroutineScope

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Implementing KoinComponent lets the repositories below use by inject(), which resolves each one
 * lazily on first use.
 */
class FeedViewModel(application: Application) : LtksViewModel<List<LtkWithPublisher?>?>(application),
    KoinComponent {
    //region dependencies
    private val ltksRepository: LtksRepository by inject()
    private val likesRepository: LikesRepository by inject()
    //endregion

    private var iteration = 0

    private var forYouMeta = meta

    fun getActivities(isRefreshing: Boolean): MainThreadMediatorLiveData<ApiResponse<ApiResponseListLtkWithPublisher?>?>? {
        val resultSource =
            MainThreadMediatorLiveData<ApiResponse<ApiResponseListLtkWithPublisher?>?>(
                viewModelScope
            )
        if (isRefreshing) {
            // Clearing meta sends the request with a null lastId instead of continuing from the
            // previous page's cursor.
            meta = null
        }
        // meta holds the activity feed cursor; fetchForYou keeps its own.
        val source = ltksRepository.getActivities(meta?.lastId, viewModelScope)
        // When the repository returns no source, the caller receives null instead of a LiveData,
        // and meta stays as it was apart from a refresh clearing it.
        if (source != null) {
            resultSource.addSource(
                source
            ) { response ->
                resultSource.removeSource(source)
                // meta is only replaced by a successful response, so a failed page keeps the
                // cursor.
                if (response != null && response.isSuccessful) {
                    meta = response.meta
                }
                if (response != null) {
                    // A failed response, or a successful one without data, posts nothing, so
                    // observers get no value for that page.
                    if (response.isSuccessful && response.data != null) {
                        resultSource.postValue(response)
                    }
                }
            }
        } else {
            return null
        }
        return resultSource
    }

    fun fetchForYou(isRefreshing: Boolean, lifeCycleScope: CoroutineScope): MainThreadMediatorLiveData<ApiResponse<RecommendedProfilesDelta?>?> {
        val resultSource = MainThreadMediatorLiveData<ApiResponse<RecommendedProfilesDelta?>?>(
            lifeCycleScope
        )
        if (isRefreshing) {
            forYouMeta = null
        }

        // The request is tied to viewModelScope, while the returned LiveData follows the caller's
        // lifeCycleScope.
        val source = ltksRepository.fetchForYou(viewModelScope)
        resultSource.addSource(
            source
        ) { response ->
            resultSource.removeSource(source)
            // forYouMeta is overwritten by every response, including a failed or null one.
            forYouMeta = response?.meta
            if (response != null && response.isSuccessful && response.data != null) {
                resultSource.postValue(response)
            } else {
                // Every failure, including a null response or a success without data, becomes an
                // error with no ApiError attached, so observers cannot tell these cases apart.
                resultSource.postValue(
                    ApiResponse.error(
                        null
                    )
                )
            }
        }

        return resultSource
    }

    fun importLikes(): MainThreadMediatorLiveData<ApiResponse<*>?> {
        // Tracking starts before the request, using the current run number.
        EventTrackingManager.startAutofollow(iteration)
        val resultSource = MainThreadMediatorLiveData<ApiResponse<*>?>(viewModelScope)
        val source = likesRepository.importLikes()
        if (source != null) {
            resultSource.addSource(
                source
            ) { response ->
                resultSource.removeSource(source)
                if (response != null) {
                    when (response.status) {
                        ApiResponse.Status.SUCCESS -> {
                            // If the cast data is null, nothing is posted and the flow ends with
                            // only the start event tracked.
                            val likesImportMainDelta = response.data as LikesImportMainDelta?
                            if (likesImportMainDelta != null) {
                                EventTrackingManager.pendingAutofollow(iteration)
                                // Polling starts at attempt 1, with the current time as the origin
                                // of the 20 s window. Reusing the same resultSource lets the
                                // poll's final answer reach the original observer.
                                getImportLikes(
                                    resultSource,
                                    likesImportMainDelta,
                                    1,
                                    System.currentTimeMillis()
                                )
                            }
                        }

                        ApiResponse.Status.ERROR -> {
                            EventTrackingManager.errorCreateAutofollow(iteration)
                            resultSource.postValue(response)
                        }

                        ApiResponse.Status.LOADING -> {}
                    }
                }
            }
        }
        return resultSource
    }

    // Polls the import status once a second until it completes or 20 seconds have passed
    private fun getImportLikes(
        resultSource: MainThreadMediatorLiveData<ApiResponse<*>?>,
        likesImportMainDelta: LikesImportMainDelta?,
        iteration: Int,
        startTime: Long
    ) {
        // The iteration parameter here is the poll attempt number and shadows the field, while
        // this.iteration is the import run counter.
        if (likesImportMainDelta != null) {
            val source = likesRepository.importLikes(likesImportMainDelta)
            if (source != null) {
                resultSource.addSource(
                    source
                ) { likesImportApiResponse ->
                    resultSource.removeSource(source)
                    if (likesImportApiResponse != null && likesImportApiResponse.isSuccessful) {
                        // A successful poll with no LikesImportDelta posts nothing and stops
                        // polling.
                        val likesImportDelta =
                            likesImportApiResponse.data as LikesImportDelta?
                        if (likesImportDelta != null) {
                            if (likesImportDelta.likesImport?.status.eq("complete")) {
                                // Completion is tracked with the run counter before its increment,
                                // the publisher count (0 if absent) and the attempt number. The
                                // counter then advances, so the next importLikes call reports a
                                // new run.
                                EventTrackingManager.completeAutofollow(
                                    this.iteration,
                                    likesImportDelta.likesImport?.publisherCount ?: 0,
                                    iteration
                                )
                                this.iteration = this.iteration + 1
                                resultSource.postValue(likesImportApiResponse)
                            } else if (System.currentTimeMillis() - startTime < 20000) {
                                // Elapsed time is checked only when a response arrives, and the
                                // 1000 ms delay starts after it. With 300 ms requests, for
                                // example, polls land about every 1.3 s, and a response at 19.9 s
                                // still schedules another poll, which times out at about 21.2 s.
                                Handler(
                                    Looper.getMainLooper()
                                ).postDelayed({
                                    getImportLikes(
                                        resultSource, likesImportMainDelta, iteration + 1, startTime
                                    )
                                },
                                    1000)
                            } else {
                                EventTrackingManager.timeoutAutofollow(
                                    this.iteration,
                                    iteration
                                )
                                // After the window closes, an error wrapping a new ApiException is
                                // posted as the timeout result.
                                resultSource.postValue(
                                    ApiResponse.error<LikesImportMainDelta>(
                                        apiError = ApiError(
                                            ApiException()
                                        )
                                    )
                                )
                            }
                        }
                    } else {
                        // A failed or null poll response stops polling at once and is forwarded as
                        // is, so observers can receive null.
                        EventTrackingManager.errorPollAutofollow(
                            this.iteration,
                            iteration
                        )
                        resultSource.postValue(likesImportApiResponse)
                    }
                }
            }
        }
    }
}
