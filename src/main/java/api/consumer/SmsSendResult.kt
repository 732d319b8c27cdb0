/*
 * Models the outcome of sending an SMS as a closed set of cases, where only Error carries a
 * numeric status code.
 */
package api.consumer

sealed class SmsSendResult {
    data object Success : SmsSendResult()
    data object InvalidCountry : SmsSendResult()
    data object RateLimit : SmsSendResult()
    data object Conflict : SmsSendResult()
    data class Error(val statusCode: Int) : SmsSendResult()
}
