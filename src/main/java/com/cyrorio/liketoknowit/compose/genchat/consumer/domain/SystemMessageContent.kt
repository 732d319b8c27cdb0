package com.cyrorio.liketoknowit.compose.genchat.consumer.domain

/**
 * Every variant carries a message string, so a system message can always be shown as text.
 */
sealed class SystemMessageContent {
    /** Input guardrail triggered */
    data class InputGuardrailTripwire(val message: String) : SystemMessageContent()

    /** Rate limit exceeded */
    data class RateLimitExceeded(val message: String) : SystemMessageContent()

    /** Stream timeout */
    data class Timeout(val message: String) : SystemMessageContent()

    /** Stream/network error */
    data class Error(val message: String) : SystemMessageContent()

    /** Stream ended unexpectedly */
    data class StreamTruncated(val message: String) : SystemMessageContent()
}
