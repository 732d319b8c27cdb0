/*
 * Both public calls run the same private GET and return its outcome as LiveData, which is set once
 * when the request ends.
 */
package com.cyrorio.liketoknowit.producttracking.api

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Calls retailers' tracking pixels (plain GETs of their URLs); the answer's body, or an error.
 */
class TrackingRepository(private val client: OkHttpClient = OkHttpClient()) {

    fun sendWalmartTapadPixel(url: String, scope: CoroutineScope): LiveData<ApiResponse<String>>? = get(url, scope)

    fun sendWalmartPixel(url: String, scope: CoroutineScope): LiveData<ApiResponse<String>>? = get(url, scope)

    private fun get(url: String, scope: CoroutineScope): LiveData<ApiResponse<String>> {
        val result = MutableLiveData<ApiResponse<String>>()
        // The blocking OkHttp execute runs on the IO dispatcher; if scope is cancelled first, the
        // LiveData never gets a value.
        scope.launch(Dispatchers.IO) {
            val response = try {
                // use closes the response. A non-2xx status becomes an error with no cause, and a
                // missing body becomes a success with empty text.
                client.newCall(Request.Builder().url(url).get().build()).execute().use { answer ->
                    if (answer.isSuccessful) ApiResponse.success(answer.body?.string().orEmpty())
                    else ApiResponse.error<String>(null)
                }
            } catch (e: Exception) {
                ApiResponse.error<String>(null)
            }
            // postValue is needed because this runs off the main thread.
            result.postValue(response)
        }
        return result
    }
}
