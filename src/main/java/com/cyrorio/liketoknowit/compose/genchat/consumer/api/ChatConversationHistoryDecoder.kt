/*
 * Rebuilds a stored chat conversation from a list of stream responses, and each response can carry
 * a message, a step and a control event. Consecutive message events of one type collect in a
 * single payload buffer. When the type changes, that buffer is flushed into the pending assistant
 * response as one message. A user message, a completed-response step, any handled control event
 * and the end of the input each finalize the pending response into the output list. Event types
 * arrive either as numbers, looked up in a table for each channel, or as names normalized to snake
 * case before lookup.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.api

import com.google.gson.JsonElement
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.AssistantMessageContent
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.ChatConversationData
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.ChatMessage
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.SystemMessageContent
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.makeGenChatEntityContent
import java.util.Locale

/**
 * The returned threadId stays fallbackThreadId unless a thread-created step carries non-blank
 * data. previousResponseId is the last non-blank response id finalized, or null if there was none.
 */
internal fun decodeGenChatHistoricalConversation(
    events: List<ConnectStreamChatResponse>,
    fallbackThreadId: String
): ChatConversationData {
    val messages = mutableListOf<ChatMessage>()
    var threadId = fallbackThreadId
    var feedbackResponse: String? = null

    // Pending assistant response: once anything is added, its first element is always the response
    // header. activePayloadType says which of the three buffers below is being filled, and only
    // that buffer is read on flush.
    val currentResponse = mutableListOf<ChatMessage>()
    val assistantText = StringBuilder()
    val assistantEntityIds = mutableListOf<String>()
    val assistantFollowups = mutableListOf<String>()
    // Tool names for the pending response are held apart from the message list and inserted after
    // the header at finalization.
    val toolCalls = mutableListOf<String>()
    var activePayloadType: StreamEvent.EventType? = null

    fun ensureResponseHeader() {
        if (currentResponse.isEmpty()) {
            currentResponse += ChatMessage.assistant(
                AssistantMessageContent.ResponseHeader(
                    isStreaming = false,
                    isPreFirstRenderable = false
                )
            )
        }
    }

    fun clearPayload() {
        assistantText.clear()
        assistantEntityIds.clear()
        assistantFollowups.clear()
        activePayloadType = null
    }

    // Emits at most one message for the active type and clears the buffers even when nothing was
    // emitted. Empty buffers and a null result from makeGenChatEntityContent add nothing. With no
    // active type, it only clears.
    fun flushPayload(outputMessages: MutableList<ChatMessage>) {
        when (activePayloadType) {
            StreamEvent.EventType.TEXT_DELTA -> {
                if (assistantText.isNotEmpty()) {
                    outputMessages += ChatMessage.assistant(
                        AssistantMessageContent.Text(assistantText.toString())
                    )
                }
            }
            StreamEvent.EventType.FOLLOWUP -> {
                if (assistantFollowups.isNotEmpty()) {
                    outputMessages += ChatMessage.assistant(
                        AssistantMessageContent.ResponseOptions(assistantFollowups.toList())
                    )
                }
            }
            StreamEvent.EventType.POST_ID,
            StreamEvent.EventType.POST_PRODUCT_ID,
            StreamEvent.EventType.CREATOR_ID,
            StreamEvent.EventType.CONSUMER_ID,
            StreamEvent.EventType.BRAND_PROFILE_ID -> {
                activePayloadType
                    ?.let { payloadType -> makeGenChatEntityContent(assistantEntityIds, payloadType) }
                    ?.let { content -> outputMessages += ChatMessage.assistant(content) }
            }
            else -> Unit
        }
        clearPayload()
    }

    // Flushes only on a type change. Text deltas "Hel", "lo" and " there" become one Text message
    // "Hello there". A following POST_ID first flushes that text and then starts collecting IDs.
    fun switchPayload(
        nextPayloadType: StreamEvent.EventType,
        outputMessages: MutableList<ChatMessage>
    ) {
        if (activePayloadType != nextPayloadType) {
            flushPayload(outputMessages)
            activePayloadType = nextPayloadType
        }
    }

    // Trims the name and skips blank or repeated names, so two starts of "search" record it once.
    // The header is added so the tool calls have a slot after it.
    fun appendToolCall(data: String) {
        val toolName = data.trim()
        if (toolName.isNotEmpty() && toolName !in toolCalls) {
            ensureResponseHeader()
            toolCalls += toolName
        }
    }

    fun finalizeResponse(
        responseId: String = "",
        terminalContent: SystemMessageContent? = null
    ) {
        flushPayload(currentResponse)

        // True when nothing is pending but a response id or terminal content exists, so a bare
        // completion or error still yields a header followed by those messages.
        val shouldEmitStandaloneTerminal =
            currentResponse.isEmpty() &&
                    toolCalls.isEmpty() &&
                    (responseId.isNotBlank() || terminalContent != null)

        // With nothing pending and nothing to report, returns without touching other state; the
        // flush above has already reset the payload buffers.
        if (currentResponse.isEmpty() && toolCalls.isEmpty() && !shouldEmitStandaloneTerminal) {
            return
        }

        ensureResponseHeader()
        // Tool calls go right after the response header
        if (toolCalls.isNotEmpty()) {
            // ensureResponseHeader has just run, so the list has at least one element and the
            // index resolves to 1. This places the tool calls before any text or entity messages
            // flushed earlier.
            currentResponse.add(
                index = 1.coerceAtMost(currentResponse.size),
                element = ChatMessage.assistant(AssistantMessageContent.ToolCalls(false, toolCalls.toList()))
            )
        }
        // The system terminal message comes before the feedback marker. Each later non-blank id
        // overwrites feedbackResponse.
        terminalContent?.let { currentResponse += ChatMessage.system(it) }
        if (responseId.isNotBlank()) {
            currentResponse += ChatMessage.assistant(AssistantMessageContent.Feedback(responseId))
            feedbackResponse = responseId
        }
        // The elements are copied into messages before the pending list is cleared. Clearing
        // toolCalls and the payload leaves a fresh state for the next response.
        messages += currentResponse
        currentResponse.clear()
        toolCalls.clear()
        clearPayload()
    }

    // Within one response, the message, step and control events are handled in that order. Text in
    // the message and a completion in the step of the same element therefore end up in the same
    // finalized response.
    events.forEach { response ->
        response.message?.let { event ->
            when (event.toGenChatMessageEventType()) {
                StreamEvent.EventType.TEXT_DELTA -> {
                    ensureResponseHeader()
                    switchPayload(StreamEvent.EventType.TEXT_DELTA, currentResponse)
                    assistantText.append(event.data)
                }

                StreamEvent.EventType.FOLLOWUP -> {
                    ensureResponseHeader()
                    switchPayload(StreamEvent.EventType.FOLLOWUP, currentResponse)
                    assistantFollowups += event.data
                }

                StreamEvent.EventType.POST_ID -> {
                    ensureResponseHeader()
                    switchPayload(StreamEvent.EventType.POST_ID, currentResponse)
                    assistantEntityIds += event.data
                }

                StreamEvent.EventType.POST_PRODUCT_ID -> {
                    ensureResponseHeader()
                    switchPayload(StreamEvent.EventType.POST_PRODUCT_ID, currentResponse)
                    assistantEntityIds += event.data
                }

                StreamEvent.EventType.CREATOR_ID -> {
                    ensureResponseHeader()
                    switchPayload(StreamEvent.EventType.CREATOR_ID, currentResponse)
                    assistantEntityIds += event.data
                }

                StreamEvent.EventType.CONSUMER_ID -> {
                    ensureResponseHeader()
                    switchPayload(StreamEvent.EventType.CONSUMER_ID, currentResponse)
                    assistantEntityIds += event.data
                }

                StreamEvent.EventType.BRAND_PROFILE_ID -> {
                    ensureResponseHeader()
                    switchPayload(StreamEvent.EventType.BRAND_PROFILE_ID, currentResponse)
                    assistantEntityIds += event.data
                }

                // Closes the pending assistant response first so that the user turn follows it,
                // and drops blank user text. USER_ATTACHMENT and unknown types fall to the else
                // branch and are ignored.
                StreamEvent.EventType.USER_MESSAGE -> {
                    finalizeResponse()
                    if (event.data.isNotBlank()) {
                        messages += ChatMessage.userText(event.data)
                    }
                }

                else -> Unit
            }
        }

        response.step?.let { event ->
            when (event.toGenChatStepEventType()) {
                StreamEvent.EventType.THREAD_CREATED -> {
                    if (event.data.isNotBlank()) {
                        threadId = event.data
                    }
                }

                StreamEvent.EventType.TOOL_CALL_STARTED -> appendToolCall(event.data)

                // The step data is the response id. Blank data finalizes the response without a
                // feedback marker and leaves previousResponseId unchanged.
                StreamEvent.EventType.RESPONSE_COMPLETED -> finalizeResponse(responseId = event.data)

                else -> Unit
            }
        }

        // Every handled control type closes the pending response with a system message carrying
        // the event data.
        response.control?.let { event ->
            when (event.toGenChatControlEventType()) {
                StreamEvent.EventType.INPUT_GUARDRAIL_TRIPWIRE -> finalizeResponse(
                    terminalContent = SystemMessageContent.InputGuardrailTripwire(event.data)
                )

                StreamEvent.EventType.TIMEOUT -> finalizeResponse(
                    terminalContent = SystemMessageContent.Timeout(event.data)
                )

                StreamEvent.EventType.RATE_LIMIT_EXCEEDED -> finalizeResponse(
                    terminalContent = SystemMessageContent.RateLimitExceeded(event.data)
                )

                StreamEvent.EventType.STREAM_TRUNCATED -> finalizeResponse(
                    terminalContent = SystemMessageContent.StreamTruncated(event.data)
                )

                StreamEvent.EventType.ERROR -> finalizeResponse(
                    terminalContent = SystemMessageContent.Error(event.data)
                )

                else -> Unit
            }
        }
    }

    // Flushes whatever is still pending when the events end without a completion step.
    finalizeResponse()

    return ChatConversationData(
        messages = messages,
        threadId = threadId,
        previousResponseId = feedbackResponse
    )
}

/**
 * Inserts an underscore between each lowercase letter and the uppercase letter after it.
 */
private val CAMEL_TO_SNAKE_REGEX = Regex("([a-z])([A-Z])")

/**
 * Codes depend on the channel: 2 means POST_ID for messages but TOOL_CALL_STARTED for steps, so
 * each lookup must use its own channel's table. Unlisted numbers yield null.
 */
private val MESSAGE_EVENT_NUMERIC_NAMES = mapOf(
    1 to StreamEvent.EventType.TEXT_DELTA,
    2 to StreamEvent.EventType.POST_ID,
    3 to StreamEvent.EventType.POST_PRODUCT_ID,
    4 to StreamEvent.EventType.CREATOR_ID,
    5 to StreamEvent.EventType.CONSUMER_ID,
    6 to StreamEvent.EventType.BRAND_PROFILE_ID,
    7 to StreamEvent.EventType.FOLLOWUP,
    8 to StreamEvent.EventType.USER_MESSAGE,
    9 to StreamEvent.EventType.USER_ATTACHMENT
)

private val STEP_EVENT_NUMERIC_NAMES = mapOf(
    1 to StreamEvent.EventType.THREAD_CREATED,
    2 to StreamEvent.EventType.TOOL_CALL_STARTED,
    3 to StreamEvent.EventType.TOOL_CALL_COMPLETED,
    4 to StreamEvent.EventType.RESPONSE_COMPLETED
)

private val CONTROL_EVENT_NUMERIC_NAMES = mapOf(
    1 to StreamEvent.EventType.INPUT_GUARDRAIL_TRIPWIRE,
    2 to StreamEvent.EventType.TIMEOUT,
    3 to StreamEvent.EventType.RATE_LIMIT_EXCEEDED,
    4 to StreamEvent.EventType.STREAM_TRUNCATED,
    5 to StreamEvent.EventType.ERROR
)

private fun ConnectStreamEvent.toGenChatMessageEventType(): StreamEvent.EventType? {
    return type.toEventType(MESSAGE_EVENT_NUMERIC_NAMES)
}

private fun ConnectStreamEvent.toGenChatStepEventType(): StreamEvent.EventType? {
    return type.toEventType(STEP_EVENT_NUMERIC_NAMES)
}

private fun ConnectStreamEvent.toGenChatControlEventType(): StreamEvent.EventType? {
    return type.toEventType(CONTROL_EVENT_NUMERIC_NAMES)
}

/**
 * JSON null or a missing element gives null, and a number goes through the table. Anything else is
 * normalized by name and passed to StreamEvent.EventType.fromValue.
 */
private fun JsonElement?.toEventType(
    numericNames: Map<Int, StreamEvent.EventType>
): StreamEvent.EventType? {
    if (this == null || isJsonNull) return null
    return if (isJsonPrimitive && asJsonPrimitive.isNumber) {
        numericNames[asInt]
    } else {
        StreamEvent.EventType.fromValue(normalizedEventName() ?: "")
    }
}

// Turns names like "TYPE_textDelta" into "text_delta"
private fun JsonElement?.normalizedEventName(): String? {
    if (this == null || isJsonNull || !isJsonPrimitive) return null
    val trimmed = asString.trim()
    if (trimmed.isEmpty()) return null
    // Names with no lowercase-uppercase pair are only stripped and lowercased, so
    // "TYPE_RESPONSE_COMPLETED" becomes "response_completed", while "toolCallStarted" becomes
    // "tool_call_started". Objects, arrays and blank strings give null.
    return trimmed
        .removePrefix("TYPE_")
        .replace(CAMEL_TO_SNAKE_REGEX, "$1_$2")
        .lowercase(Locale.ROOT)
}
