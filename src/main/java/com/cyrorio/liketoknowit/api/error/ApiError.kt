/*
 * Built from a message, from an exception, or from a failed Retrofit response, which also records
 * the HTTP code and body. errorCode parses the stored body again on each read, so only a
 * response-built error has one.
 */
package com.cyrorio.liketoknowit.api.error

import com.cyrorio.liketoknowit.api.ResponseDelta
import com.google.gson.Gson
import com.google.gson.JsonParseException
import retrofit2.Response

/**
 * Why an API call failed: the HTTP code, the raw error body and the typed ApiException that the
 * server's error code maps to (the mapping of com.cyrorio.liketoknowit.api.ApiError).
 */
class ApiError(
    val message: String? = null,
    val data: ResponseDelta.Data? = null
) {
    /** HTTP status code of the failed response; 0 when the error did not come from a response. */
    var code: Int = 0

    /** Raw error body of the failed response. */
    var errorMessage: String? = null

    /**
     * Any message yields a generic ApiException; the secondary constructors then replace it.
     */
    var apiException: ApiException? = if (message != null) ApiException(message) else null

    /** The server's error_code, read from the error body; empty when there is none. */
    val errorCode: String
        get() = parseDelta(errorMessage)?.errorCode ?: ""

    constructor(exception: ApiException?) : this(exception?.message) {
        // A null exception still leaves a generic ApiException, never null.
        apiException = exception ?: ApiException()
    }

    /** From a failed Retrofit response; an error code the mapping does not know keeps the response. */
    constructor(response: Response<*>) : this(response.message()) {
        code = response.code()
        errorMessage = try {
            // The body can be read only once, so it is kept for errorCode and the mapping; a read
            // failure leaves null.
            response.errorBody()?.string()
        } catch (e: java.io.IOException) {
            null
        }
        val mapped = com.cyrorio.liketoknowit.api.ApiError.getApiException(errorMessage)
        // A result of exactly ApiException means the code wasn't mapped, so the response is kept
        // in an ApiHttpException; mapped subclasses pass through.
        apiException = if (mapped.javaClass == ApiException::class.java) ApiHttpException(response) else mapped
    }

    /** Kind of error as the JSON names it. */
    enum class Type(private val json: String) {
        None("none");

        fun jsonName(): String = json

        companion object {
            @JvmStatic
            fun fromJsonName(name: String?): Type = entries.firstOrNull { it.json == name } ?: None
        }
    }

    private companion object {
        fun parseDelta(body: String?): ResponseDelta? {
            // Blank or malformed bodies give null, so errorCode is empty rather than throwing.
            if (body.isNullOrBlank()) return null
            return try {
                Gson().fromJson(body, ResponseDelta::class.java)
            } catch (e: JsonParseException) {
                null
            } catch (e: IllegalStateException) {
                null
            }
        }
    }
}
