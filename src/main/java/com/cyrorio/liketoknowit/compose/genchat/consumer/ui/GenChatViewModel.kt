/*
 * Holds the state for a consumer chat screen. It wraps a ChatConversation built on the injected
 * repository, re-exposes its message, streaming, thread and error flows, and adds prompt
 * suggestions and a paginated history of past threads as its own state flows. At construction it
 * consumes any deeplink stashed in the companion: a stash decides whether to resume a thread,
 * start fresh or restore, and may send a prompt; without one, the last session is restored and
 * suggestions load. Sessions are saved both to a process-wide in-memory snapshot, bounded by
 * message count and approximate text size, and to the session store on the IO dispatcher, and
 * restore tries the snapshot first.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.appeventtracking.TrackingInfo
import com.cyrorio.liketoknowit.compose.genchat.consumer.api.ChatFeedbackRepository
import com.cyrorio.liketoknowit.compose.genchat.consumer.api.ConsumerChatRepository
import com.cyrorio.liketoknowit.compose.genchat.consumer.api.GenChatPromptRepository
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.ChatConversation
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.ChatConversationThreadPage
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.ChatConversationThreadSummary
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.ChatFeedbackSubmission
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.ChatMessage
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.ChatPromptSuggestions
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.GenChatHistoryUiState
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.GenChatPromptSuggestion
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.Role
import com.cyrorio.liketoknowit.compose.genchat.consumer.persistence.GenChatSessionStore
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber
import com.cyrorio.liketoknowit.compose.genchat.consumer.api.toGenChatUserMessage
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.AssistantMessageContent
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.MessageContent
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.SystemMessageContent
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.UserMessageContent

class GenChatViewModel : ViewModel(), KoinComponent {
    private val repository: ConsumerChatRepository by inject()
    private val chatFeedbackRepository: ChatFeedbackRepository by inject()
    private val promptRepository: GenChatPromptRepository by inject()
    private val sessionStore: GenChatSessionStore by inject()
    private val entityCache: GenChatEntityCache by inject()
    /**
     * These track the single thread load started from history; the token lets that load's finally
     * block check whether it is still the current load before clearing these fields.
     */
    private var conversationLoadJob: Job? = null
    private var conversationLoadToken: Any? = null

    /**
     * Built during construction, so the Koin-injected repository is resolved at that point; the
     * flows below are the conversation's own, exposed unchanged.
     */
    val chatConversation: ChatConversation = ChatConversation(repository, viewModelScope)
    val messages: StateFlow<List<ChatMessage>> = chatConversation.messages
    val isStreaming: StateFlow<Boolean> = chatConversation.isStreaming
    val threadId: StateFlow<String?> = chatConversation.threadId
    val streamError: StateFlow<String?> = chatConversation.streamError
    /**
     * Not a flow, so each read asks the conversation directly and nothing observes changes to it.
     */
    val isThinking: Boolean
        get() = chatConversation.isThinking

    /**
     * True only after the initial Gen Chat opening reveal completes.
     */
    private val isInitialGenChatRevealCompleteState = mutableStateOf(false)

    /**
     * Backed by Compose state, so composables reading it recompose when it flips; only
     * markInitialGenChatRevealComplete sets it, and nothing here sets it back to false.
     */
    var isInitialGenChatRevealComplete: Boolean
        get() = isInitialGenChatRevealCompleteState.value
        private set(value) {
            isInitialGenChatRevealCompleteState.value = value
        }

    /**
     * Starts with an empty suggestion list until loadPromptSuggestions replaces it.
     */
    private val _promptSuggestions = MutableStateFlow(ChatPromptSuggestions())
    val promptSuggestions: StateFlow<ChatPromptSuggestions> = _promptSuggestions.asStateFlow()

    private val _historyState = MutableStateFlow(
        GenChatHistoryUiState(),
    )
    val historyState: StateFlow<GenChatHistoryUiState> = _historyState.asStateFlow()

    /**
     * The stash is consumed before launching, so a later bindLifecycle call finds it empty; with a
     * stash, applyIncomingDeeplink does its own restore and suggestion loading.
     */
    init {
        val stash = consumeStashedDeeplink()
        viewModelScope.launch {
            if (stash != null) {
                applyIncomingDeeplink(stash)
            } else {
                restoreSessionOrLog()
                loadPromptSuggestions()
            }
        }
    }

    /** Mark that the initial opening reveal has completed. */
    fun markInitialGenChatRevealComplete() {
        isInitialGenChatRevealComplete = true
    }

    /**
     * True once the initial opening reveal is complete, or once there are messages,
     * a stream error or prompt suggestions to show.
     */
    val isInitialGenChatRevealContentReady: Boolean
        get() = isInitialGenChatRevealComplete ||
            messages.value.isNotEmpty() ||
            streamError.value != null ||
            promptSuggestions.value.suggestions.isNotEmpty()

    /**
     * Runs each time the screen reaches RESUMED: a deeplink stashed while the screen was away is
     * applied now.
     */
    fun bindLifecycle() {
        applyPendingStashedDeeplink()
    }

    fun applyPendingStashedDeeplink() {
        // Clearing the stash before the coroutine starts means a second call finds nothing, so
        // each stashed deeplink is applied once.
        val stash = consumeStashedDeeplink() ?: return
        viewModelScope.launch { applyIncomingDeeplink(stash) }
    }

    /**
     * A non-blank threadId takes precedence: the thread is loaded, suggestions reload and any
     * prompt in the same stash is ignored. Otherwise the chat is cleared or the last session
     * restored, then a non-blank prompt is sent after 200 ms with display falling back to the
     * prompt. Example: prompt "boots", display null, no thread, no force flag gives restore, load
     * suggestions, wait 200 ms, then send "boots" shown as "boots".
     */
    internal suspend fun applyIncomingDeeplink(incoming: GenChatStashedDeeplink) {
        val tid = incoming.threadId
        if (!tid.isNullOrBlank()) {
            resumeThreadOrRestore(tid)
            loadPromptSuggestions()
            return
        }
        // shouldClearGenChatForIncomingPrompt returns false, so only forceNewConversation reaches
        // newChat here and startNewConversation alone has no effect.
        if (incoming.forceNewConversation || shouldClearGenChatForIncomingPrompt(incoming.startNewConversation)) {
            newChat()
        } else {
            restoreSessionOrLog()
        }
        loadPromptSuggestions()
        val p = incoming.prompt
        if (!p.isNullOrBlank()) {
            // loadPromptSuggestions only launched its fetch, so suggestions may still be loading
            // when this send happens.
            delay(200)
            sendUserMessage(promptText = p, displayText = incoming.display ?: p)
        }
    }

    /**
     * Any running stream is cancelled before the conversation state is replaced. On success the
     * loaded thread is persisted; on any failure other than cancellation the last saved session is
     * restored instead.
     */
    private suspend fun resumeThreadOrRestore(threadId: String) {
        chatConversation.cancelStreaming()
        try {
            val data = repository.loadThreadConversation(threadId)
            chatConversation.replaceState(data)
            persistSession()
        } catch (ce: CancellationException) {
            throw ce
        } catch (t: Throwable) {
            Timber.e(t, "Daily Edit thread resume failed; restoring last session")
            restoreSessionOrLog()
        }
    }

    /**
     * Without a signed-in user it returns and leaves the conversation as it is. The snapshot is
     * used when it has messages and belongs to the same user id; otherwise the store is read on
     * IO, a null result leaves state untouched, and a loaded session is copied into the snapshot,
     * subject to its size limits.
     */
    private suspend fun restoreSession() {
        val userId = User.currentUser?.userId ?: return
        inMemorySessionSnapshot.get()
            ?.takeIf { shouldRestoreGenChatInMemorySnapshot(userId, it.userId, it.messages.isNotEmpty()) }
            ?.let { snapshot ->
                chatConversation.replaceState(
                    messages = snapshot.messages,
                    threadId = snapshot.threadId,
                    previousResponseId = snapshot.previousResponseId,
                )
                // Returns from restoreSession itself, skipping the store read.
                return
            }
        @Suppress("BlockingMethodInNonBlockingContext")
        val data = withContext(Dispatchers.IO) {
            sessionStore.load(userId)
        } ?: run {
            return
        }
        chatConversation.replaceState(data)
        updateInMemorySessionSnapshot(
            userId = userId,
            messages = data.messages,
            threadIdValue = data.threadId,
            previousResponseId = data.previousResponseId,
        )
    }

    /**
     * Any failure other than cancellation is logged and the conversation is left as it was before
     * the call.
     */
    private suspend fun restoreSessionOrLog() {
        try {
            restoreSession()
        } catch (ce: CancellationException) {
            throw ce
        } catch (t: Throwable) {
            Timber.w(t, "GenChat session restore failed; starting fresh")
        }
    }

    /**
     * Captures messages, threadId and previousResponseId at call time, updates the snapshot
     * synchronously, then writes the same captured values to the store from a fire-and-forget IO
     * coroutine. With no signed-in user nothing is saved at all.
     */
    private fun persistSession() {
        val userId = User.currentUser?.userId ?: return
        val msgs = messages.value
        val tid = threadId.value
        val prevId = chatConversation.previousResponseId
        updateInMemorySessionSnapshot(
            userId = userId,
            messages = msgs,
            threadIdValue = tid,
            previousResponseId = prevId,
        )
        viewModelScope.launch(Dispatchers.IO) {
            sessionStore.save(userId, msgs, tid, prevId)
        }
    }

    /**
     * A conversation too large for the snapshot clears it rather than leaving an older one behind,
     * so the next restoreSession falls through to the store.
     */
    private fun updateInMemorySessionSnapshot(
        userId: String,
        messages: List<ChatMessage>,
        threadIdValue: String?,
        previousResponseId: String?,
    ) {
        if (!shouldStoreGenChatInMemorySnapshot(messages)) {
            inMemorySessionSnapshot.set(null)
            return
        }
        inMemorySessionSnapshot.set(
            GenChatSessionSnapshot(
                userId = userId,
                messages = messages,
                threadId = threadIdValue,
                previousResponseId = previousResponseId,
            ),
        )
    }

    fun loadPromptSuggestions() {
        viewModelScope.launch {
            // Asks for at most four suggestions tagged for the chat input location.
            val prompts = promptRepository.loadPrompts(limit = 4, displayLocationFilter = "chat_input")
            // An empty result from the repository falls back to three fixed prompts, even though
            // limit asks for up to 4.
            _promptSuggestions.value = if (prompts.isEmpty()) {
                ChatPromptSuggestions(suggestions = defaultPromptFallback())
            } else {
                ChatPromptSuggestions(suggestions = prompts)
            }
        }
    }

    private fun defaultPromptFallback(): List<GenChatPromptSuggestion> = listOf(
        GenChatPromptSuggestion(
            displayText = "Show me party dresses under \$200",
            promptText = "Show me party dresses under \$200",
        ),
        GenChatPromptSuggestion(
            displayText = "What are the best running shoes?",
            promptText = "What are the best running shoes?",
        ),
        GenChatPromptSuggestion(
            displayText = "Find me some fall outfits",
            promptText = "Find me some fall outfits",
        ),
    )

    /**
     * Loads the first page of up to 30 threads, replacing any threads and nextToken already held;
     * on failure the loading flag is cleared and a user-facing message from
     * toGenChatHistoryMessage is stored.
     */
    fun loadConversationHistory() {
        viewModelScope.launch {
            _historyState.update { it.copy(isLoadingThreads = true, errorMessage = null) }
            try {
                val page: ChatConversationThreadPage = repository.listThreads(limit = 30)
                _historyState.update {
                    it.copy(
                        threads = page.threads,
                        nextToken = page.nextToken,
                        isLoadingThreads = false,
                        errorMessage = null,
                    )
                }
            } catch (ce: CancellationException) {
                throw ce
            } catch (t: Throwable) {
                Timber.e(t, "GenChat history load failed")
                _historyState.update {
                    it.copy(isLoadingThreads = false, errorMessage = toGenChatHistoryMessage(t))
                }
            }
        }
    }

    /**
     * Returns at once when nextToken is null, meaning no further page, or while a first load or
     * another page load is running. The token is read before launching, so the request uses the
     * cursor seen at call time.
     */
    fun loadMoreConversationHistory() {
        val token = _historyState.value.nextToken ?: return
        if (_historyState.value.isLoadingMoreThreads || _historyState.value.isLoadingThreads) return
        viewModelScope.launch {
            _historyState.update { it.copy(isLoadingMoreThreads = true, errorMessage = null) }
            try {
                val page: ChatConversationThreadPage = repository.listThreads(limit = 30, nextToken = token)
                _historyState.update { s ->
                    val seen = s.threads.map { it.id }.toSet()
                    val appended = page.threads.filter { it.id !in seen }
                    s.copy(
                        threads = s.threads + appended,
                        nextToken = page.nextToken,
                        isLoadingMoreThreads = false,
                        errorMessage = null,
                    )
                }
            } catch (ce: CancellationException) {
                throw ce
            } catch (t: Throwable) {
                Timber.e(t, "GenChat history pagination failed")
                _historyState.update {
                    it.copy(isLoadingMoreThreads = false, errorMessage = toGenChatHistoryMessage(t))
                }
            }
        }
    }

    /**
     * Ignored for a blank id, while a previous thread load job is active, or while the history
     * state says a conversation is loading.
     */
    fun selectConversationThread(thread: ChatConversationThreadSummary) {
        if (thread.id.isBlank()) return
        if (conversationLoadJob?.isActive == true) return
        if (_historyState.value.isLoadingConversation) return

        // A fresh object identity marks this load as the current one; the finally block compares
        // against it by reference.
        val loadToken = Any()
        conversationLoadToken = loadToken
        conversationLoadJob = viewModelScope.launch {
            chatConversation.cancelStreaming()
            _historyState.update { it.copy(isLoadingConversation = true, errorMessage = null) }
            try {
                val data = repository.loadThreadConversation(thread.id)
                chatConversation.replaceState(data)
                persistSession()
                _historyState.update { it.copy(errorMessage = null) }
            } catch (ce: CancellationException) {
                throw ce
            } catch (t: Throwable) {
                Timber.e(t, "GenChat thread load failed")
                _historyState.update { it.copy(errorMessage = toGenChatHistoryMessage(t)) }
            } finally {
                // Only the load that is still current resets the fields and the loading flag. If
                // dismissConversationHistory cleared the token, the cancelled load skips this,
                // since dismiss has already reset them.
                if (conversationLoadToken === loadToken) {
                    conversationLoadToken = null
                    conversationLoadJob = null
                    _historyState.update { it.copy(isLoadingConversation = false) }
                }
            }
        }
    }

    /**
     * Cancels any in-flight thread load. Because the token is cleared here, that load's finally
     * block leaves state alone, so this method resets isLoadingConversation itself. A thread
     * already replaced before cancellation stays in place.
     */
    fun dismissConversationHistory() {
        conversationLoadJob?.cancel()
        conversationLoadJob = null
        conversationLoadToken = null
        _historyState.update { it.copy(isLoadingConversation = false) }
    }

    /**
     * Logs the send event, hands the text to the conversation, then persists after 400 ms;
     * persistSession reads state at that moment, so it saves whatever the conversation holds then,
     * not at send time.
     */
    fun sendUserMessage(message: String) {
        Eventing.logEventAction("/gen-chat/message-sent")
        chatConversation.sendUserMessage(message)
        viewModelScope.launch {
            // Persist shortly after the message has been handed to the conversation.
            delay(400)
            persistSession()
        }
    }

    /**
     * Same flow as the single-text overload, with prompt and display text passed separately to the
     * conversation.
     */
    fun sendUserMessage(promptText: String, displayText: String) {
        Eventing.logEventAction("/gen-chat/message-sent")
        chatConversation.sendUserMessage(promptText = promptText, displayText = displayText)
        viewModelScope.launch {
            delay(400)
            persistSession()
        }
    }

    /**
     * Persists right away, not after the delay used by the send paths.
     */
    fun cancelStreaming() {
        chatConversation.cancelStreaming()
        persistSession()
    }

    fun clearStreamError() {
        chatConversation.clearStreamError()
    }

    /**
     * The stream error is cleared before retrying, and the retry is logged under the same event
     * name as a new send.
     */
    fun retryLastPrompt() {
        chatConversation.clearStreamError()
        Eventing.logEventAction("/gen-chat/message-sent")
        chatConversation.retryLastPrompt()
        viewModelScope.launch {
            delay(400)
            persistSession()
        }
    }

    /**
     * Clears the conversation, the stored session for a non-blank user id, the process-wide
     * snapshot and the entity cache. Unlike save and load, the store clear is called directly, not
     * from an IO coroutine.
     */
    fun newChat() {
        chatConversation.clearConversation()
        User.currentUser?.userId?.takeIf { it.isNotBlank() }?.let { sessionStore.clear(it) }
        inMemorySessionSnapshot.set(null)
        entityCache.clear()
    }

    /**
     * Needs a non-blank current threadId; without one the feedback is logged and dropped. The
     * analytics event is logged before the network call, whatever its outcome, and for negative
     * feedback only the number of reasons is sent.
     */
    fun submitFeedback(responseId: String, submission: ChatFeedbackSubmission) {
        val tid = threadId.value?.takeIf { it.isNotBlank() }
        if (tid == null) {
            Timber.w("GenChat feedback skipped: missing threadId")
            return
        }
        when (submission) {
            is ChatFeedbackSubmission.Positive ->
                Eventing.logEventAction("/gen-chat/feedback/positive")
            is ChatFeedbackSubmission.Negative ->
                Eventing.logEvent(
                    "/gen-chat/feedback/negative",
                    JSONObject().apply { put("reason_count", submission.reasons.size) },
                )
        }
        // Fire-and-forget: the submission result is only checked for failure, which is logged and
        // not surfaced to the UI.
        viewModelScope.launch {
            chatFeedbackRepository.submitResponseFeedback(
                threadId = tid,
                responseId = responseId,
                submission = submission,
            ).onFailure { Timber.e(it, "Feedback failed") }
        }
    }

    /**
     * Persists the session when the conversation contains at least one user message.
     */
    fun persistAfterMessageChange() {
        // A conversation holding only assistant or system messages is not persisted through this
        // method.
        val msgs = messages.value
        if (msgs.isEmpty()) return
        if (msgs.any { it.role == Role.USER }) persistSession()
    }

    /**
     * The stash and the session snapshot live here, so they are shared by every instance of this
     * view model in the process.
     */
    companion object {
        const val trackingName: String = "gen-chat"

        val trackingInfo = TrackingInfo(
            trackNavigationName = "/page/gen-chat",
            viewTrackingName = trackingName,
            incrementPropertyName = trackingName,
            logNavigationEventName = trackingName,
        )

        /**
         * Volatile so a stash written on one thread is seen by the next consume on another.
         */
        @Volatile
        private var stashedDeeplink: GenChatStashedDeeplink? = null

        /** Always overwrites any previously stashed deeplink. */
        fun stashDeeplinkForNextLaunch(
            prompt: String?,
            startNewConversation: Boolean,
            display: String? = null,
            threadId: String? = null,
            forceNewConversation: Boolean = false,
        ) {
            // Values that are blank after trimming become null: a prompt of "  " sends nothing,
            // and a threadId of "  " skips the thread branch.
            stashedDeeplink = GenChatStashedDeeplink(
                prompt = prompt?.trim()?.takeIf { it.isNotEmpty() },
                display = display?.trim()?.takeIf { it.isNotEmpty() },
                startNewConversation = startNewConversation,
                threadId = threadId?.trim()?.takeIf { it.isNotEmpty() },
                forceNewConversation = forceNewConversation,
            )
        }

        /**
         * Returns the stash and clears it, so each stash is applied at most once.
         */
        private fun consumeStashedDeeplink(): GenChatStashedDeeplink? {
            val d = stashedDeeplink ?: return null
            stashedDeeplink = null
            return d
        }

        /** Process-lifetime snapshot, checked before falling back to the session store. */
        private val inMemorySessionSnapshot = AtomicReference<GenChatSessionSnapshot?>(null)
    }
}

/**
 * Beyond either limit the snapshot is not kept and restore falls back to the session store.
 */
private const val MAX_IN_MEMORY_SESSION_MESSAGES = 100
private const val MAX_IN_MEMORY_SESSION_TEXT_CHARS = 100_000

/**
 * Restores only a non-empty snapshot whose user id equals the current one, so a snapshot from one
 * account is never shown to another.
 */
internal fun shouldRestoreGenChatInMemorySnapshot(
    currentUserId: String?,
    snapshotUserId: String?,
    snapshotHasMessages: Boolean,
): Boolean =
    snapshotHasMessages && currentUserId == snapshotUserId

/**
 * More than 100 messages are rejected outright; otherwise lengths are summed and the check stops
 * as soon as the total passes 100,000. An empty list is storable. Example: 100 messages totalling
 * exactly 100,000 chars are kept, and one more char anywhere is rejected.
 */
internal fun shouldStoreGenChatInMemorySnapshot(messages: List<ChatMessage>): Boolean {
    if (messages.size > MAX_IN_MEMORY_SESSION_MESSAGES) {
        return false
    }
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
 * Counts only the strings each content type carries: user text and the message string of each
 * system content type, while assistant content is delegated.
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
 * Ids, urls and option strings count by their own length, not by the items they refer to, so cards
 * weigh as little as their id strings, and a response header counts zero.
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
 * The full throwable is logged at debug level before being reduced to a user-facing message.
 */
internal fun toGenChatHistoryMessage(throwable: Throwable): String {
    Timber.d(throwable, "GenChat history error detail")
    return throwable.toGenChatUserMessage()
}

// Incoming prompts never clear the current conversation.
internal fun shouldClearGenChatForIncomingPrompt(startNewConversation: Boolean): Boolean = false
