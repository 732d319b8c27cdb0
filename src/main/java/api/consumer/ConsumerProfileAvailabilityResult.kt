/*
 * There are four cases: two answers, an HTTP error with its status and body, and a network failure
 * with no data.
 */
package api.consumer

/**
 * Outcome of a consumer profile availability check.
 */
sealed class ConsumerProfileAvailabilityResult {
    data object Available : ConsumerProfileAvailabilityResult()

    data object NotAvailable : ConsumerProfileAvailabilityResult()

    data class Error(
        val code: Int,
        val body: String,
    ) : ConsumerProfileAvailabilityResult()

    /**
     * Unlike Error, this case holds no status code or body.
     */
    data object Network : ConsumerProfileAvailabilityResult()
}
