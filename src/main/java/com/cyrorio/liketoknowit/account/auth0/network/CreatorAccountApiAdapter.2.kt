package com.cyrorio.liketoknowit.account.auth0.network

import com.cyrorio.liketoknowit.api.error.ApiHttpException
import okhttp3.ResponseBody
import retrofit2.Response

fun <T : Any> Response<T>.throwApiHttpExceptionIfUnsuccessful() {
    if (!isSuccessful) {
        // The exception is built while the error body is still open; closing it afterwards
        // releases the connection, since callers never read it.
        val exc = ApiHttpException(this)
        // Close the error body before throwing.
        errorBody()?.close()
        throw exc
    }
}
