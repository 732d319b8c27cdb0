package common.models

/**
 * What a repository call returns: the outcome, where the data came from, the data itself and the
 * HTTP status of the call that produced it.
 */
data class ResponseDataObject<T>(
    val responseCode: ResponseCode,
    val responseDataSource: ResponseDataSource,
    val data: T?,
    val statusCode: Int = 0,
    val httpResponseStatusCodeString: String = "",
    val httpResponseStatusText: String = "",
    val responseMessage: String? = null,
) {
    /** The HTTP status code under the name the follow callers read. */
    val responseStatus: Int
        get() = statusCode

    /** The data as the type the caller expects, or null when it is another type. */
    @JvmName("getDataAs")
    inline fun <reified R> getData(): R? = data as? R
}
