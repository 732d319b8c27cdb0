/*
 * Sanitizes and validates profile usernames, counting length in Unicode code points rather than
 * UTF-16 chars. Raw input is checked for characters outside ASCII letters, digits, underscore and
 * dot, while the draft function strips those and cuts to 30 code points. The state function tracks
 * whether an invalid-input flag should show across edits.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

const val CONSUMER_EDIT_PROFILE_USERNAME_MAX: Int = 30

// Letters, digits, underscore and dot only.
private fun isAllowedUsernameCodePoint(codePoint: Int): Boolean =
    (codePoint in 'a'.code..'z'.code) ||
        (codePoint in 'A'.code..'Z'.code) ||
        (codePoint in '0'.code..'9'.code) ||
        codePoint == '_'.code ||
        codePoint == '.'.code

private fun codePointLength(s: String): Int =
    s.codePointCount(0, s.length)

/**
 * A space fails the character check even when the length is within 30 code points.
 */
fun consumerEditProfileUsernameValid(s: String): Boolean =
    s.isNotBlank() &&
        codePointLength(s) <= CONSUMER_EDIT_PROFILE_USERNAME_MAX &&
        !consumerEditProfileUsernameRejectedInvalidInput(s)

/** True for non-blank input that fails [consumerEditProfileUsernameValid]. */
fun consumerEditProfileUsernameShowsInvalidState(input: String): Boolean =
    input.isNotBlank() && !consumerEditProfileUsernameValid(input)

const val CONSUMER_EDIT_PROFILE_NAME_MAX: Int = 30

fun consumerEditProfileCodePointLength(input: String): Int =
    codePointLength(input)

fun consumerEditProfileUsernameDraftFromInput(incoming: String): String =
    takeCodePoints(filterAllowedUsernameCodePoints(incoming), CONSUMER_EDIT_PROFILE_USERNAME_MAX)

fun consumerEditProfileUsernameRejectedInvalidInput(incoming: String): Boolean =
    incoming.codePoints().anyMatch { cp -> !isAllowedUsernameCodePoint(cp) }

fun consumerEditProfileUsernameRejectedInvalidInputState(
    previousAcceptedInput: String,
    previousRejectedInvalidInput: Boolean,
    incoming: String,
): Boolean = when {
    incoming.isBlank() -> false
    consumerEditProfileUsernameRejectedInvalidInput(incoming) -> true
    // Incoming text here has only allowed code points, so its draft differs only by truncation; 31
    // such characters whose first 30 equal the accepted text keep the previous flag.
    consumerEditProfileUsernameDraftFromInput(incoming) != previousAcceptedInput -> false
    else -> previousRejectedInvalidInput
}

private fun filterAllowedUsernameCodePoints(s: String): String {
    val sb = StringBuilder()
    s.codePoints().forEach { cp ->
        if (isAllowedUsernameCodePoint(cp)) {
            sb.appendCodePoint(cp)
        }
    }
    return sb.toString()
}

private fun takeCodePoints(s: String, maxCodePoints: Int): String {
    if (maxCodePoints <= 0 || s.isEmpty()) return ""
    val n = s.codePointCount(0, s.length)
    if (n <= maxCodePoints) return s
    // Converts the code-point count into a char index so a surrogate pair is never split.
    return s.substring(0, s.offsetByCodePoints(0, maxCodePoints))
}
