/*
 * Supplies the failure results used when the publisher token is missing. One is a LiveData created
 * already holding an error response, the other a Single that fails on subscribe, and both carry
 * one shared message.
 */
package com.cyrorio.liketoknowit.publisher_flow.api

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.error.ApiError
import com.cyrorio.liketoknowit.api.error.ApiException

import io.reactivex.Single

const val MISSING_PUBLISHER_AUTH_TOKEN_MESSAGE = "Missing publisher authorization token"

internal fun <T> missingPublisherAuthLiveData(): LiveData<ApiResponse<T>> {
    return MutableLiveData(ApiResponse.error(ApiError(MISSING_PUBLISHER_AUTH_TOKEN_MESSAGE)))
}

internal fun <T> missingPublisherAuthRx(): Single<T> {
    return Single.error(ApiException(MISSING_PUBLISHER_AUTH_TOKEN_MESSAGE))
}
