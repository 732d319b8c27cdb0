package com.cyrorio.liketoknowit.compose.genchat.consumer.domain

/**
 * Text is the only user content variant for now, so matching on it covers every case.
 */
sealed class UserMessageContent {
    /** Text content for user messages. */
    data class Text(val text: String) : UserMessageContent()
}
