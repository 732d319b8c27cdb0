/*
 * Declares a Retrofit call that sends an HTTP DELETE to a caller-given full URL and returns its
 * response as LiveData.
 */
package com.cyrorio.liketoknowit.account

import androidx.lifecycle.LiveData

import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.ResponseDelta

import retrofit2.http.DELETE
import retrofit2.http.Header
import retrofit2.http.Url

/**
 *
 * InstagramApiClient responsible for managing instagram details through API
 *
 */
interface InstagramApiClient {
    @DELETE
    fun disconnectInstagram(@Url url: String, @Header("Authorization") token: String? = null): LiveData<ApiResponse<ResponseDelta>>
}
