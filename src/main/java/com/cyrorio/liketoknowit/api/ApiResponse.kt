/*
 * Built through success and error, which leave the unused fields null; LOADING has no factory and
 * needs the constructor. Only timestamp can change, and as it sits outside the primary constructor
 * it plays no part in equals, and copy gets a fresh one.
 */
package com.cyrorio.liketoknowit.api

import com.cyrorio.liketoknowit.api.error.ApiError

/**
 * The app's result of one API call: its status, the parsed data, the error when it failed and the
 * paging meta. models.ApiResponse is the server's JSON envelope, a different thing; both stay.
 */
data class ApiResponse<out T>(
    @JvmField val status: Status,
    @JvmField val data: T? = null,
    @JvmField val apiError: ApiError? = null,
    @JvmField val meta: Meta? = null
) {
    enum class Status { SUCCESS, ERROR, LOADING }

    /** When the response was made; a caller may set the time of the request it answers. */
    var timestamp: Long = System.currentTimeMillis()

    val isSuccessful: Boolean
        get() = status == Status.SUCCESS

    val isNotSuccessful: Boolean
        get() = !isSuccessful

    /** Callers use both the property and the call form. */
    @JvmName("successful")
    fun isSuccessful(): Boolean = isSuccessful

    /**
     * JvmName keeps these functions from clashing with the properties' getters, so Java calls
     * successful() and notSuccessful().
     */
    @JvmName("notSuccessful")
    fun isNotSuccessful(): Boolean = !isSuccessful

    fun getApiError(): ApiError? = apiError

    companion object {
        @JvmStatic
        @JvmOverloads
        fun <T> success(data: T?, meta: Meta? = null): ApiResponse<T> = ApiResponse(Status.SUCCESS, data, null, meta)

        /**
         * An error carries no data or meta; through ifNull below, a null response becomes ERROR
         * with no apiError, so isSuccessful is false.
         */
        @JvmStatic
        fun <T> error(apiError: ApiError?): ApiResponse<T> = ApiResponse(Status.ERROR, null, apiError, null)

        /** This response, or an error response without an ApiError when there is none. */
        fun <T> ApiResponse<T>?.ifNull(): ApiResponse<T> = this ?: error(null)
    }
}
