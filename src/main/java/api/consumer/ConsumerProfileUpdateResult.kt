/*
 * Callers match three cases exhaustively, and only HttpError carries the status code and response
 * body.
 */
package api.consumer

sealed class ConsumerProfileUpdateResult {
    data object Success : ConsumerProfileUpdateResult()

    data class HttpError(
        val code: Int,
        val body: String,
    ) : ConsumerProfileUpdateResult()

    data object Network : ConsumerProfileUpdateResult()
}
