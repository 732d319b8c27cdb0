/*
 * Keeps one chat conversation's message list and streams an assistant reply into it from the
 * repository. A send appends the user message, then a launched coroutine runs beginAgentStream,
 * which appends a response header and a tool-row placeholder, collects events in processStream,
 * and seals both rows in its finally block. Every row is addressed by UUID through
 * updateOrCreateMessage, so repeated updates rewrite one entry in place rather than appending.
 * committedCount marks where the current response starts, which lets a guardrail discard exactly
 * that response and retry trim back to the user's prompt.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.domain

import com.cyrorio.liketoknowit.compose.genchat.consumer.api.ConsumerChatRepository
import com.cyrorio.liketoknowit.compose.genchat.consumer.api.StreamEvent
import com.cyrorio.liketoknowit.compose.genchat.consumer.api.toGenChatUserMessage
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.update

/**
 * Domain manager for conversation state. Owns messages, streaming state, threadId,
 * previousResponseId, and the streaming loop.
 */
class ChatConversation(
    private val repository: ConsumerChatRepository,
    private val coroutineScope: CoroutineScope
) {

    /**
     * Taken from RESPONSE_COMPLETED event data and sent with the next streamChat call; reset by
     * clearConversation and replaceState.
     */
    var previousResponseId: String? = null
        private set

    // Streaming state
    private var currentResponseHeaderId: UUID? = null
    /**
     * Flipped to true once per response by markFirstRenderableIfNeeded; it drives isThinking and
     * the header's isPreFirstRenderable flag.
     */
    private var hasProducedRenderableForCurrentResponse: Boolean = false
    /**
     * Id of the current response's tool accordion row; null outside a stream, which turns every
     * later pushToolRowUpdate guard into a no-op.
     */
    internal var streamToolRowId: UUID? = null
    /**
     * Trimmed, de-duplicated names from TOOL_CALL_STARTED events; each ToolCalls update receives a
     * copy rather than this list.
     */
    internal var streamToolLines: MutableList<String> = mutableListOf()
    /**
     * Index from which discardCurrentResponseAndInsertGuardrail removes rows, so anything before
     * it survives a guardrail.
     */
    private var committedCount: Int = 0  // Messages count committed before current response
    /**
     * Holds the trimmed prompt, not the display text, so retryLastPrompt resends what the
     * repository originally received.
     */
    private var lastStreamedPrompt: String? = null
    /**
     * Cleared in beginAgentStream's finally; cancelStreaming falls back to orphanStreamingCleanup
     * when this is null while streaming is still flagged.
     */
    private var streamingJob: Job? = null

    // Guard against duplicate sendUserMessage while a launched send has not started streaming yet
    private var isSendingMessage = false
    // Public state flows
    private val _messages = MutableStateFlow<List<ChatMessage>>(emptyList())
    val messages: StateFlow<List<ChatMessage>> = _messages.asStateFlow()

    private val _isStreaming = MutableStateFlow(false)
    val isStreaming: StateFlow<Boolean> = _isStreaming.asStateFlow()

    /**
     * Set from THREAD_CREATED events and passed to every streamChat call, so later prompts
     * continue the same thread.
     */
    internal val _threadId = MutableStateFlow<String?>(null)
    val threadId: StateFlow<String?> = _threadId.asStateFlow()

    /**
     * Holds either raw ERROR event data or an exception's user-facing text; new sends and retries
     * clear it.
     */
    internal val _streamError = MutableStateFlow<String?>(null)
    val streamError: StateFlow<String?> = _streamError.asStateFlow()

    // Streaming, but nothing renderable produced yet for the current response
    val isThinking: Boolean
        get() = _isStreaming.value && !hasProducedRenderableForCurrentResponse

    /**
     * Uses the same text as both the prompt and the displayed bubble.
     */
    fun sendUserMessage(message: String) {
        sendUserMessage(promptText = message, displayText = message)
    }

    /**
     * The display text is shown and the prompt is sent, and a blank display falls back to the
     * prompt; for example, ("  hi ", " ") shows and sends "hi". A blank prompt is ignored.
     */
    fun sendUserMessage(promptText: String, displayText: String) {
        val trimmedPrompt = promptText.trim()
        val trimmedDisplay = displayText.trim()
        if (trimmedPrompt.isEmpty()) {
            return
        }

        // Guard against duplicate calls while first coroutine is awaiting (streaming not yet set)
        if (isSendingMessage || _isStreaming.value) {
            return
        }
        // Set synchronously, before the launch, to cover the gap until beginAgentStream sets
        // _isStreaming; the coroutine's finally clears it.
        isSendingMessage = true

        // The user row is committed before streaming begins, so a guardrail discard never removes
        // it.
        appendUserMessage(if (trimmedDisplay.isEmpty()) trimmedPrompt else trimmedDisplay)
        lastStreamedPrompt = trimmedPrompt
        _streamError.value = null

        streamingJob = coroutineScope.launch {
            try {
                beginAgentStream(trimmedPrompt)
            } finally {
                isSendingMessage = false
            }
        }
    }

    /**
     * Does nothing unless streaming. Cancelling the job surfaces as a CancellationException in
     * processStream, which beginAgentStream swallows before its finally seals the header and tool
     * row.
     */
    fun cancelStreaming() {
        if (!_isStreaming.value) {
            return
        }
        val job = streamingJob
        streamingJob = null
        if (job != null) {
            job.cancel()
        } else {
            // Orphaned state — no Job to cancel. Clean up directly.
            orphanStreamingCleanup()
        }
    }

    /**
     * Used only when streaming is flagged but no Job is recorded, so no finally block will ever
     * run to seal the rows.
     */
    private fun orphanStreamingCleanup() {
        // Mirrors the finally block from beginAgentStream.
        // Seal any open response header
        currentResponseHeaderId?.let { headerId ->
            updateOrCreateMessage(
                MessageContent.Assistant(
                    AssistantMessageContent.ResponseHeader(
                        isStreaming = false,
                        isPreFirstRenderable = !hasProducedRenderableForCurrentResponse
                    )
                ),
                headerId
            )
        }

        // Flush any in-flight tool row
        streamToolRowId?.let { pushToolRowUpdate(it) }

        // Whatever is listed now counts as committed, so a later guardrail cannot remove it.
        committedCount = _messages.value.size
        _isStreaming.value = false
        streamToolRowId = null
        streamToolLines.clear()
        currentResponseHeaderId = null
    }

    // -- Message operations --

    private fun appendUserMessage(text: String) {
        val message = ChatMessage.userText(text)
        _messages.update { it + message }
        // Moves the response boundary past the new user row.
        committedCount = _messages.value.size
    }

    private suspend fun beginAgentStream(message: String) {
        // Returns without touching state if a stream is already running.
        if (_isStreaming.value) {
            return
        }

        // Set before the first suspension, so isThinking reads true as soon as the header appears.
        _isStreaming.value = true

        // Initialize response tracking
        val headerId = UUID.randomUUID()
        currentResponseHeaderId = headerId
        hasProducedRenderableForCurrentResponse = false
        // A fresh list and a fresh row id per response leave the previous response's tool row
        // untouched.
        streamToolLines = mutableListOf()
        streamToolRowId = UUID.randomUUID()

        // Insert thinking header
        val header = ChatMessage.assistant(
            AssistantMessageContent.ResponseHeader(isStreaming = true, isPreFirstRenderable = true),
            id = headerId
        )
        // Appended after committedCount, so the header counts as part of the current response.
        _messages.update { it + header }

        // Seed the tool row placeholder
        streamToolRowId?.let { pushToolRowUpdate(it) }

        // The CancellationException branch catches both job cancellation and the exceptions
        // processStream throws for control events; only other failures become an error row.
        try {
            processStream(message)
        } catch (e: CancellationException) {
            // Silently cancelled — by cancelStreaming or a control event
        } catch (e: Exception) {
            if (e is CancellationException) return
            // One user-facing string feeds both streamError and the appended system Error row.
            val userMessage = e.toGenChatUserMessage()
            _streamError.value = userMessage
            _messages.update {
                it + ChatMessage.system(
                    SystemMessageContent.Error(userMessage)
                )
            }
        } finally {
            // Seal the response header — it stays a placeholder if no renderable
            // content was ever produced.
            currentResponseHeaderId?.let { headerId ->
                updateOrCreateMessage(
                    MessageContent.Assistant(
                        AssistantMessageContent.ResponseHeader(
                            isStreaming = false,
                            isPreFirstRenderable = !hasProducedRenderableForCurrentResponse
                        )
                    ),
                    headerId
                )
            }

            // Seal the tool accordion row
            streamToolRowId?.let { pushToolRowUpdate(it) }

            // Detaches the finished job so cancelStreaming no longer targets it.
            streamingJob = null
            committedCount = _messages.value.size
            // Flipped before the last tool-row push, so that push reads isThinking as false. The
            // push before it ran while streaming was still true.
            _isStreaming.value = false

            // Final tool row update now that streaming has stopped
            streamToolRowId?.let { pushToolRowUpdate(it) }
            // Clearing the id makes later pushes no-ops until the next response creates a new row.
            streamToolRowId = null
            streamToolLines.clear()

        }
    }

    /**
     * Reads isThinking at call time and snapshots streamToolLines, so every call rewrites the row
     * with the current state.
     */
    internal fun pushToolRowUpdate(toolId: UUID) {
        updateOrCreateMessage(
            MessageContent.Assistant(AssistantMessageContent.ToolCalls(isThinking, streamToolLines.toList())),
            toolId
        )
    }

    // -- Streaming loop --

    private suspend fun processStream(message: String) {
        // Streaming accumulators
        var currentTextBuffer = ""
        // Only one accumulator normally fills at a time, because any change of event type
        // finalizes the segment first.
        val currentEntityIds: MutableList<String> = mutableListOf()
        val currentResponseOptions: MutableList<String> = mutableListOf()
        var currentMessageId = UUID.randomUUID()
        var lastEventType: StreamEvent.EventType? = null
        // Captured once, so tool updates keep targeting this row even after the field is nulled.
        val toolId = streamToolRowId ?: UUID.randomUUID()

        // Writes the pending segment one last time, in priority order text, then entities, then
        // options, and starts a new message id. With nothing pending it changes nothing, including
        // lastEventType.
        fun finalizeAndClearAll() {
            if (currentTextBuffer.isNotEmpty() || currentEntityIds.isNotEmpty() || currentResponseOptions.isNotEmpty()) {
                if (currentTextBuffer.isNotEmpty()) {
                    updateOrCreateTextMessage(currentTextBuffer, currentMessageId)
                } else if (currentEntityIds.isNotEmpty() && lastEventType != null) {
                    // lastEventType here is the entity type of the current run, since a type
                    // change would already have finalized the segment.
                    val content = makeGenChatEntityContent(currentEntityIds, lastEventType!!)
                    if (content != null) {
                        updateOrCreateMessage(MessageContent.Assistant(content), currentMessageId)
                        markFirstRenderableIfNeeded()
                    }
                } else if (currentResponseOptions.isNotEmpty()) {
                    updateOrCreateMessage(MessageContent.Assistant(AssistantMessageContent.ResponseOptions(currentResponseOptions.toList())), currentMessageId)
                }

                currentTextBuffer = ""
                currentEntityIds.clear()
                currentResponseOptions.clear()
                currentMessageId = UUID.randomUUID()
                lastEventType = null
            }
        }

        // A guardrail flushes and then discards the whole response. Any other control event
        // flushes the segment and appends its system row under a fresh id.
        fun handleAndFinalizeControlEvent(content: SystemMessageContent) {
            // For input guardrail, discard the current response so no partial
            // content from the failed response remains visible.
            if (content is SystemMessageContent.InputGuardrailTripwire) {
                finalizeAndClearAll()
                discardCurrentResponseAndInsertGuardrail(content.message)
                return
            }
            finalizeAndClearAll()
            val controlMessageId = UUID.randomUUID()
            updateOrCreateMessage(MessageContent.System(content), controlMessageId)
        }

        // The onCompletion handler finalizes on normal end or on failure. Control events throw
        // CancellationException and skip it, because they have already finalized.
        repository.streamChat(
            prompt = message,
            threadId = _threadId.value,
            previousResponseId = previousResponseId
        )
            .onCompletion { cause -> if (cause !is CancellationException) finalizeAndClearAll() }
            .catch { e -> throw e }
            .collect { event ->
                val eventType = StreamEvent.EventType.fromValue(event.type) ?: return@collect

                // A change of type closes the segment. For example, TEXT_DELTA "a", TEXT_DELTA
                // "b", FOLLOWUP builds one text row "ab", then starts a new row for the options.
                if (lastEventType != null && lastEventType != eventType) {
                    finalizeAndClearAll()
                }

                when (eventType) {
                    // Control/error events — route through single handler
                    StreamEvent.EventType.INPUT_GUARDRAIL_TRIPWIRE -> {
                        handleAndFinalizeControlEvent(SystemMessageContent.InputGuardrailTripwire(event.data))
                        // Throwing ends collection. beginAgentStream swallows the exception
                        // silently, and because the discard nulled the header and tool-row ids,
                        // its finally skips re-sealing them.
                        throw CancellationException("Guardrail tripwire")
                    }
                    StreamEvent.EventType.RATE_LIMIT_EXCEEDED -> {
                        handleAndFinalizeControlEvent(SystemMessageContent.RateLimitExceeded(event.data))
                        throw CancellationException("Rate limit")
                    }
                    StreamEvent.EventType.TIMEOUT -> {
                        handleAndFinalizeControlEvent(SystemMessageContent.Timeout(event.data))
                        throw CancellationException("Timeout")
                    }
                    StreamEvent.EventType.ERROR -> {
                        // Only ERROR events surface in streamError; the other control events add
                        // just a system row.
                        _streamError.value = event.data
                        handleAndFinalizeControlEvent(SystemMessageContent.Error(event.data))
                        throw CancellationException("Error")
                    }
                    StreamEvent.EventType.STREAM_TRUNCATED -> {
                        handleAndFinalizeControlEvent(SystemMessageContent.StreamTruncated(event.data))
                        throw CancellationException("Truncated")
                    }

                    // Accumulated content
                    StreamEvent.EventType.TEXT_DELTA -> {
                        // Each delta rewrites the same row with the full text so far; for example,
                        // "Hel" then "lo" leaves one row reading "Hello".
                        currentTextBuffer += event.data
                        updateOrCreateTextMessage(currentTextBuffer, currentMessageId)
                    }

                    StreamEvent.EventType.POST_ID,
                    StreamEvent.EventType.CREATOR_ID,
                    StreamEvent.EventType.POST_PRODUCT_ID,
                    StreamEvent.EventType.CONSUMER_ID,
                    StreamEvent.EventType.BRAND_PROFILE_ID -> {
                        currentEntityIds.add(event.data)

                        if (currentEntityIds.isNotEmpty()) {
                            // Built from every id gathered in this run; a null result shows
                            // nothing and does not mark the response renderable.
                            val content = makeGenChatEntityContent(currentEntityIds, eventType)
                            if (content != null) {
                                updateOrCreateMessage(MessageContent.Assistant(content), currentMessageId)
                                markFirstRenderableIfNeeded()
                            }
                        }
                    }

                    // Stream completion — never throws
                    StreamEvent.EventType.RESPONSE_COMPLETED -> {
                        // Flushes the open segment, then adds a Feedback row keyed by the response
                        // id. That id becomes previousResponseId for the next request.
                        finalizeAndClearAll()

                        val content = MessageContent.Assistant(AssistantMessageContent.Feedback(event.data))
                        updateOrCreateMessage(content, UUID.randomUUID())
                        previousResponseId = event.data
                    }

                    StreamEvent.EventType.THREAD_CREATED -> {
                        _threadId.value = event.data
                    }

                    // Follow-ups accumulate into one ResponseOptions row and do not count as
                    // renderable content.
                    StreamEvent.EventType.FOLLOWUP -> {
                        currentResponseOptions.add(event.data)
                        val content = MessageContent.Assistant(AssistantMessageContent.ResponseOptions(currentResponseOptions.toList()))
                        updateOrCreateMessage(content, currentMessageId)
                    }

                    StreamEvent.EventType.TOOL_CALL_STARTED -> {
                        // Blank and repeated names are ignored, so each tool appears at most once
                        // per response.
                        val userFacingName = event.data.trim()
                        if (userFacingName.isNotEmpty() && !streamToolLines.contains(userFacingName)) {
                            streamToolLines.add(userFacingName)
                            pushToolRowUpdate(toolId)
                        }
                    }

                    StreamEvent.EventType.TOOL_CALL_COMPLETED,
                    StreamEvent.EventType.USER_MESSAGE,
                    StreamEvent.EventType.USER_ATTACHMENT -> {
                        // Not rendered
                    }
                }

                // Ignored types still update this and so still break runs of a type; unknown types
                // returned earlier and leave it unchanged.
                lastEventType = eventType
            }
    }

    /**
     * Discard all content from the current response and insert only the guardrail message.
     * This ensures partial text, entities, and accumulated tools from a guardrailed
     * response are not visible to the user.
     */
    private fun discardCurrentResponseAndInsertGuardrail(text: String) {
        val current = _messages.value.toMutableList()
        // Remove all messages added during this response
        if (committedCount < current.size) {
            // Drops every row appended since the boundary; for example, with 4 committed rows in a
            // list of 7, indices 4 to 6 go.
            current.subList(committedCount, current.size).clear()
        }
        // Insert a single guardrail message
        val id = UUID.randomUUID()
        // The list is rebuilt as the committed rows plus a sealed placeholder header and the
        // guardrail row.
        current.add(
            ChatMessage.assistant(
                AssistantMessageContent.ResponseHeader(isStreaming = false, isPreFirstRenderable = true),
                id = id
            )
        )
        current.add(ChatMessage.system(SystemMessageContent.InputGuardrailTripwire(text)))
        _messages.value = current

        _isStreaming.value = false
        committedCount = current.size
        // Nulling these stops beginAgentStream's finally from touching the removed rows.
        // updateOrCreateMessage would append them again, because their ids are no longer found.
        currentResponseHeaderId = null
        streamToolRowId = null
        streamToolLines.clear()
    }

    // -- Thinking state --

    /**
     * Mark the first renderable content for the current response and update the
     * header so it is no longer a placeholder.
     */
    private fun markFirstRenderableIfNeeded() {
        val headerId = currentResponseHeaderId
        // Runs at most once per response and only while a header exists; it switches the header
        // from placeholder to content mode.
        if (!hasProducedRenderableForCurrentResponse && headerId != null) {
            hasProducedRenderableForCurrentResponse = true
            updateOrCreateMessage(
                MessageContent.Assistant(
                    AssistantMessageContent.ResponseHeader(isStreaming = true, isPreFirstRenderable = false)
                ),
                headerId
            )
            // Nudge the accordion row
            streamToolRowId?.let { pushToolRowUpdate(it) }
        }
    }

    /**
     * Update or create a text message (called as deltas stream in).
     * Marks first renderable since content lands in the text block, not the accordion.
     */
    private fun updateOrCreateTextMessage(text: String, messageId: UUID) {
        updateOrCreateMessage(
            MessageContent.Assistant(AssistantMessageContent.Text(text)),
            messageId
        )
        // An empty buffer does not count as renderable content.
        if (text.isNotEmpty()) {
            markFirstRenderableIfNeeded()
        }
    }

    // -- Message persistence helpers --

    /**
     * Find and update an existing message in-place (preserving ID and position),
     * or append a new one if it doesn't exist yet.
     */
    internal fun updateOrCreateMessage(content: MessageContent, messageId: UUID) {
        _messages.update { currentList ->
            val index = currentList.indexOfLast { it.id == messageId }
            if (index != -1) {
                // The list is copied rather than mutated, so each update emits a new list with the
                // row at its original position.
                currentList.toMutableList().apply {
                    this[index] = ChatMessage(content, messageId)
                }
            } else {
                currentList + ChatMessage(content, messageId)
            }
        }
    }

    /**
     * Leaves the streaming fields alone and treats all the loaded rows as committed.
     */
    fun replaceState(messages: List<ChatMessage>, threadId: String?, previousResponseId: String?) {
        _messages.value = messages
        _threadId.value = threadId
        this.previousResponseId = previousResponseId
        committedCount = messages.size
    }

    fun replaceState(data: ChatConversationData) {
        replaceState(data.messages, data.threadId, data.previousResponseId)
    }

    fun clearConversation() {
        // Cancellation only asks the job to stop; everything below resets the fields straight
        // away.
        cancelStreaming()
        _messages.value = emptyList()
        _threadId.value = null
        previousResponseId = null
        committedCount = 0
        currentResponseHeaderId = null
        hasProducedRenderableForCurrentResponse = false
        streamToolRowId = null
        streamToolLines.clear()
        _streamError.value = null
        lastStreamedPrompt = null
    }

    fun clearStreamError() {
        _streamError.value = null
    }

    fun retryLastPrompt() {
        // Resends the stored prompt without appending a new user row, since the original one is
        // kept.
        val prompt = lastStreamedPrompt?.trim().orEmpty()
        if (prompt.isEmpty()) return
        // Uses the same guard as sendUserMessage against overlapping streams.
        if (_isStreaming.value || isSendingMessage) return

        // Trim messages back to the last user message — discard the failed assistant response
        trimMessagesAfterLastUser()

        _streamError.value = null
        isSendingMessage = true
        streamingJob = coroutineScope.launch {
            try {
                beginAgentStream(prompt)
            } finally {
                isSendingMessage = false
            }
        }
    }

    /**
     * Remove all messages after the last user message (e.g., the failed assistant
     * response and any error message), so the retry starts from a clean state.
     */
    private fun trimMessagesAfterLastUser() {
        _messages.update { list ->
            val lastUserIndex = list.indexOfLast { it.role == Role.USER }
            // For example, [user, header, tools, error] becomes [user]; if there is no user row,
            // the list is unchanged.
            if (lastUserIndex >= 0) list.take(lastUserIndex + 1) else list
        }
        // The kept user row becomes the boundary for the retried response.
        committedCount = _messages.value.size
    }

} // end class ChatConversation
