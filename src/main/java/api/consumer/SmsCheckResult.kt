package api.consumer

/**
 * Outcome of an SMS verification code check.
 */
sealed class SmsCheckResult {
    /**
     * Each case is an object, so callers can match on identity.
     */
    data object Success : SmsCheckResult()

    data object InvalidCode : SmsCheckResult()

    data object CodeExpired : SmsCheckResult()

    data object RateLimit : SmsCheckResult()

    /** Any other HTTP error. */
    data class Error(val statusCode: Int) : SmsCheckResult()
}
