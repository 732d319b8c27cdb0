package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import com.cyrorio.liketoknowit.compose.genchat.consumer.api.toGenChatUserMessage
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.AssistantMessageContent
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.ChatMessage
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.MessageContent
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.SystemMessageContent
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.UserMessageContent

import timber.log.Timber

/**
 * Snapshot caps: over 100 messages or 100,000 counted characters and the conversation is not kept
 * in memory.
 */
private const val MAX_IN_MEMORY_SESSION_MESSAGES = 100
private const val MAX_IN_MEMORY_SESSION_TEXT_CHARS = 100_000

/**
 * Restores only a non-empty snapshot taken for the same user; two null ids count as a match, so a
 * signed-out snapshot restores while still signed out.
 */
internal fun shouldRestoreGenChatInMemorySnapshot(
    currentUserId: String?,
    snapshotUserId: String?,
    snapshotHasMessages: Boolean,
): Boolean =
    snapshotHasMessages && currentUserId == snapshotUserId

/**
 * Returns false as soon as either cap is passed, so a long history stops counting early. An empty
 * list is always stored.
 */
internal fun shouldStoreGenChatInMemorySnapshot(messages: List<ChatMessage>): Boolean {
    if (messages.size > MAX_IN_MEMORY_SESSION_MESSAGES) {
        return false
    }
    // Example: 60 messages of 2,000 characters each reach 120,000, passing the cap at the 51st
    // message.
    var approximateTextChars = 0
    for (message in messages) {
        approximateTextChars += approximateTextLength(message)
        if (approximateTextChars > MAX_IN_MEMORY_SESSION_TEXT_CHARS) {
            return false
        }
    }
    return true
}

/**
 * The "when" has no else branch, so a new content type fails to compile here until it is counted.
 */
private fun approximateTextLength(message: ChatMessage): Int = when (val content = message.content) {
    is MessageContent.User -> when (val userContent = content.content) {
        is UserMessageContent.Text -> userContent.text.length
    }
    is MessageContent.Assistant -> approximateTextLength(content.content)
    is MessageContent.System -> when (val systemContent = content.content) {
        is SystemMessageContent.Error -> systemContent.message.length
        is SystemMessageContent.InputGuardrailTripwire -> systemContent.message.length
        is SystemMessageContent.RateLimitExceeded -> systemContent.message.length
        is SystemMessageContent.StreamTruncated -> systemContent.message.length
        is SystemMessageContent.Timeout -> systemContent.message.length
    }
}

/**
 * Rich items count only their ids or urls, not the size of the data they refer to; a header counts
 * as zero.
 */
private fun approximateTextLength(content: AssistantMessageContent): Int = when (content) {
    is AssistantMessageContent.Brand -> content.id.length
    is AssistantMessageContent.Brands -> content.ids.sumOf(String::length)
    is AssistantMessageContent.Consumer -> content.id.length
    is AssistantMessageContent.Consumers -> content.ids.sumOf(String::length)
    is AssistantMessageContent.Creator -> content.id.length
    is AssistantMessageContent.Creators -> content.ids.sumOf(String::length)
    is AssistantMessageContent.Feedback -> content.responseId.length
    is AssistantMessageContent.Image -> content.url.length
    is AssistantMessageContent.Link -> content.url.length
    is AssistantMessageContent.Post -> content.id.length
    is AssistantMessageContent.PostProduct -> content.id.length
    is AssistantMessageContent.PostProducts -> content.ids.sumOf(String::length)
    is AssistantMessageContent.Posts -> content.ids.sumOf(String::length)
    is AssistantMessageContent.ResponseHeader -> 0
    is AssistantMessageContent.ResponseOptions -> content.options.sumOf(String::length)
    is AssistantMessageContent.Text -> content.text.length
    is AssistantMessageContent.ToolCalls -> content.toolLines.sumOf(String::length)
}

/**
 * The full throwable is logged only at debug level, and only the user-facing text is returned for
 * display.
 */
internal fun toGenChatHistoryMessage(throwable: Throwable): String {
    Timber.d(throwable, "GenChat history error detail")
    return throwable.toGenChatUserMessage()
}

// Incoming prompts never clear the current conversation.
internal fun shouldClearGenChatForIncomingPrompt(startNewConversation: Boolean): Boolean = false
