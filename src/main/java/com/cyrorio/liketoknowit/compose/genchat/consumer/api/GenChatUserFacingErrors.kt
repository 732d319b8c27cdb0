/*
 * Chooses the error text a gen chat user sees. IO errors, HTTP 963, and messages naming a fake
 * response or "http 963" are treated as network trouble. Otherwise the first non-blank raw or
 * exception message is shown, with a generic text as the fallback. toGenChatUserMessage fills both
 * texts from app string resources.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.api

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.RsApplication
import java.io.IOException
import retrofit2.HttpException

/**
 * HTTP code that is treated like an offline failure.
 */
internal const val GEN_CHAT_FAKE_OFFLINE_HTTP_CODE: Int = 963

internal fun Throwable.isGenChatOfflineOrTransportFailure(): Boolean =
    when {
        this is IOException -> true
        // An HttpException with any other code falls through to the message check.
        this is HttpException && code() == GEN_CHAT_FAKE_OFFLINE_HTTP_CODE -> true
        else -> isGenChatFakeOfflineMessage(localizedMessage ?: message ?: "")
    }

internal fun isGenChatFakeOfflineMessage(message: String): Boolean {
    val trimmed = message.trim()
    // A blank message never counts as offline.
    if (trimmed.isEmpty()) return false
    return trimmed.contains("fake response", ignoreCase = true) ||
            trimmed.contains("http 963", ignoreCase = true)
}

internal fun resolveGenChatUserMessage(
    throwable: Throwable?,
    rawMessage: String?,
    networkErrorMessage: String,
    genericErrorMessage: String,
): String {
    if (throwable?.isGenChatOfflineOrTransportFailure() == true) {
        return networkErrorMessage
    }
    // Tries rawMessage first, then localizedMessage, then message. Each is trimmed, so a value
    // made only of whitespace counts as absent.
    val trimmed = rawMessage?.trim().orEmpty()
        .ifBlank { throwable?.localizedMessage?.trim().orEmpty() }
        .ifBlank { throwable?.message.orEmpty().trim() }
    if (trimmed.isBlank()) return genericErrorMessage
    // The chosen text is checked again because rawMessage is not covered by the throwable check
    // above.
    return if (isGenChatFakeOfflineMessage(trimmed)) {
        networkErrorMessage
    } else {
        trimmed
    }
}

/** Uses app string resources. */
internal fun Throwable.toGenChatUserMessage(): String {
    val ctx = RsApplication.appContext
    return resolveGenChatUserMessage(
        throwable = this,
        rawMessage = null,
        networkErrorMessage = ctx.getString(R.string.something_didnt_quite_work),
        genericErrorMessage = ctx.getString(R.string.gen_chat_history_error_generic),
    )
}
