/*
 * A suspending repository extension that turns the daily products-sold answer into product
 * earnings. Unless cancelled, it posts exactly one value to the given LiveData, either a success
 * or an error.
 */
package com.cyrorio.liketoknowit.publisher_flow

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.error.ApiError
import com.cyrorio.liketoknowit.publisher_flow.api.response.ApiResponseProductEarnings
import com.cyrorio.liketoknowit.publisher_flow.api.response.toProductEarnings
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData

import kotlinx.coroutines.CancellationException

import timber.log.Timber

/**
 * Posts to [summaryResponse] the creator's earnings per product from [startDate] to [endDate]
 * (milliseconds), summed from the daily products-sold analytics; an error when they cannot be read.
 */
internal suspend fun PublisherFlowRepository.fetchProductEarningsJob(
    summaryResponse: MainThreadMediatorLiveData<ApiResponse<ApiResponseProductEarnings?>>,
    startDate: Long,
    endDate: Long
) {
    try {
        val daily = fetchProductsSoldDaily(startDate = startDate, endDate = endDate)
        // A null answer from fetchProductsSoldDaily counts as a failed fetch.
        if (daily != null) {
            summaryResponse.postValue(ApiResponse.success(daily.toProductEarnings()))
        } else {
            summaryResponse.postValue(ApiResponse.error(ApiError("Failed to fetch creator product earnings")))
        }
    } catch (t: Throwable) {
        // Cancellation is rethrown so the coroutine stops normally instead of posting an error for
        // an abandoned request.
        if (t is CancellationException) throw t
        // Reached when the fetch or toProductEarnings throws; the failure is reported with the
        // same error text as a null answer.
        Timber.w(t, "Failed to map creator product earnings")
        summaryResponse.postValue(ApiResponse.error(ApiError("Failed to fetch creator product earnings")))
    }
}
