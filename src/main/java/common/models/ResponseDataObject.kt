package common.models

/**
 * What a repository call returns: the outcome, where the data came from, the data itself and the
 * HTTP status of the call that produced it.
 */
data class ResponseDataObject<T>(
    val responseCode: ResponseCode,
    val responseDataSource: ResponseDataSource,
    val data: T?,
    val httpResponseStatusCode: Int = 0,
    val httpResponseStatusCodeString: String = "",
    val httpResponseStatusText: String = "",
    val responseMessage: String? = null
)
