/*
 * Hosts the generative chat screen: it renders a view model's messages, streaming state,
 * suggestions, errors and history, and keeps the list scrolled where the user expects. The
 * top-level predicates hold the scroll rules as plain functions, and the effects inside
 * GenChatLayout call them with current message and list-layout state. Several remembered flags
 * stop one-shot scrolls from running twice and are reset when messages empty or streaming ends.
 * The list always ends with a spacer item, and every tail scroll targets that last index. An
 * initial skeleton covers the content until the view model reports the reveal as complete and the
 * content as ready.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import android.app.Activity
import android.os.Build
import android.view.WindowManager
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonStyle
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.AssistantMessageContent
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.MessageContent
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.Role
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonBlock
import com.cyrorio.liketoknowit.compose.skeleton.LtkSkeletonCircle
import com.cyrorio.liketoknowit.compose.skeleton.ltkSkeletonBrush
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import kotlinx.coroutines.delay

/**
 * Short wait before a scroll, which gives the LazyColumn a frame to lay out newly added items so
 * layoutInfo counts them.
 */
private const val GenChatScrollDebounceMs = 50L
/**
 * Together with the interval below, pinning runs for 30 × 100 ms, about three seconds, while the
 * final layout keeps changing.
 */
private const val GenChatCompletionSettleScrollPasses = 30
private const val GenChatCompletionSettleScrollIntervalMs = 100L
/**
 * Shortest time the skeleton stays up once content is ready, so the skeleton does not flash
 * briefly.
 */
private const val GenChatInitialRevealMinMs = 300L
private const val GenChatAutoScrollTailBufferItems = 1
/**
 * Fallback limit: after 8 s of skeleton, the reveal is marked complete whether or not the
 * minimum-delay path ran.
 */
private const val GenChatInitialRevealMaxMs = 8_000L

/**
 * True only when the last visible item is the last message or the tail spacer, meaning the user is
 * already at the bottom. Example: 10 items (9 messages plus the spacer) with last visible index 8
 * gives true, and 7 gives false. An empty list or no visible items gives false.
 */
fun shouldAutoScrollGenChatStreamingTail(
    totalItemsCount: Int,
    lastVisibleItemIndex: Int?,
): Boolean = totalItemsCount > 0 &&
    lastVisibleItemIndex != null &&
    lastVisibleItemIndex >= totalItemsCount - 2

/**
 * Index of the final item, which is the tail spacer; 0 items gives null, and 5 items gives 4.
 */
private fun genChatTailSpacerIndex(totalItemsCount: Int): Int? =
    totalItemsCount.takeIf { it > 0 }?.minus(1)

/**
 * Only a user message at the end of the list causes an anchor; null or any other content gives
 * false.
 */
fun shouldAnchorGenChatNewUserPrompt(latestContent: MessageContent?): Boolean =
    latestContent is MessageContent.User

/**
 * Decides whether a finished turn should pin the list to the bottom: any System message does, and
 * so does an Assistant message whose content is Feedback or ResponseOptions. Any other assistant
 * content, a null message, or an ongoing stream gives false.
 */
fun shouldAutoScrollGenChatCompletedResponse(
    isStreaming: Boolean,
    latestContent: MessageContent?,
): Boolean {
    if (isStreaming) return false

    return when (latestContent) {
        is MessageContent.Assistant -> {
            val content = latestContent.content
            content is AssistantMessageContent.Feedback ||
                content is AssistantMessageContent.ResponseOptions
        }
        is MessageContent.System -> true
        else -> false
    }
}

/**
 * Scroll-on-enter runs once, only for a conversation that is idle, has at least one non-user
 * message and does not end in an unanswered user prompt.
 */
fun shouldAutoScrollGenChatExistingConversationOnEnter(
    hasAlreadyScrolled: Boolean,
    isStreaming: Boolean,
    hasMessages: Boolean,
    hasResponses: Boolean,
    latestContent: MessageContent?,
): Boolean =
    !hasAlreadyScrolled &&
        !isStreaming &&
        hasMessages &&
        hasResponses &&
        latestContent !is MessageContent.User

/**
 * True while streaming, before the prompt has settled, when a user message exists and at least one
 * message follows it. Example: user at index 3 and last index 4 gives true; last index 3 (no reply
 * item yet) or a user index of -1 gives false.
 */
fun shouldSettleGenChatActiveStreamPromptAnchor(
    isStreaming: Boolean,
    hasAlreadySettled: Boolean,
    latestUserMessageIndex: Int,
    lastMessageIndex: Int,
): Boolean =
    isStreaming &&
        !hasAlreadySettled &&
        latestUserMessageIndex >= 0 &&
        lastMessageIndex > latestUserMessageIndex

/**
 * Collects the view model's flows into Compose state, runs side effects for lifecycle, reveal
 * timing, persistence, haptics, keep-screen-on and scrolling, then lays out the scaffold and the
 * dialogs. The scroll effects use the fact that message i is list item i, because the messages are
 * emitted in order before the single spacer.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GenChatLayout(
    model: GenChatViewModel = viewModel(),
) {
    val messages by model.messages.collectAsState()
    val isStreaming by model.isStreaming.collectAsState()
    val promptSuggestions by model.promptSuggestions.collectAsState()
    val streamError by model.streamError.collectAsState()
    val historyUiState by model.historyState.collectAsState()
    val loadedThreadId by model.threadId.collectAsState()
    val isInitialRevealContentReady = model.isInitialGenChatRevealContentReady
    // Suggestion chips replace the message list until the first user message exists, and only if
    // the model supplied suggestions.
    val shouldShowPromptChips = messages.none { it.role == Role.USER } && promptSuggestions.suggestions.isNotEmpty()
    // The skeleton stays until both the reveal-complete flag and the content-ready flag are true.
    val shouldShowInitialSkeleton = !model.isInitialGenChatRevealComplete || !isInitialRevealContentReady
    val lazyListState = rememberLazyListState()
    var showNewChatConfirmation by remember { mutableStateOf(false) }
    var showConversationHistory by remember { mutableStateOf(false) }
    // Message count at the last prompt-anchor check, used to tell a newly added message apart from
    // a re-run or a shrink.
    var lastAnchoredMessageCount by remember { mutableStateOf(0) }
    var hasScrolledExistingConversation by remember { mutableStateOf(false) }
    var hasSettledStreamPromptAnchor by remember { mutableStateOf(false) }
    val haptics = LocalHapticFeedback.current
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current

    // repeatOnLifecycle restarts the block each time the owner reaches RESUMED and cancels it when
    // the owner drops below that state, so bindLifecycle is called again on every resume.
    LaunchedEffect(lifecycleOwner) {
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            model.bindLifecycle()
        }
    }

    LaunchedEffect(Unit) {
        Eventing.logEventAction("/gen-chat/screen-view")
    }

    // Restarts whenever readiness changes. After the minimum delay it re-reads readiness from the
    // model, because the value may have turned false during the wait, and it completes the reveal
    // only if the content is still ready.
    LaunchedEffect(isInitialRevealContentReady) {
        if (!isInitialRevealContentReady || model.isInitialGenChatRevealComplete) return@LaunchedEffect
        delay(GenChatInitialRevealMinMs)
        if (!model.isInitialGenChatRevealContentReady) return@LaunchedEffect
        model.markInitialGenChatRevealComplete()
    }

    // When the skeleton hides, the key changes and the pending 8 s timer is cancelled; while the
    // skeleton shows, the timer forces the reveal-complete flag.
    LaunchedEffect(shouldShowInitialSkeleton) {
        if (!shouldShowInitialSkeleton) return@LaunchedEffect
        delay(GenChatInitialRevealMaxMs)
        model.markInitialGenChatRevealComplete()
    }

    LaunchedEffect(showConversationHistory) {
        if (showConversationHistory) {
            // History is fetched each time the sheet opens, not when the screen first appears.
            model.loadConversationHistory()
        }
    }

    DisposableEffect(model) {
        // Persists once more when the screen leaves composition or a different model instance is
        // supplied.
        onDispose { model.persistAfterMessageChange() }
    }

    LaunchedEffect(model.isThinking, isStreaming) {
        // Fires a single tick whenever either key changes and both are true, for example when
        // thinking begins during a stream.
        if (model.isThinking && isStreaming) {
            haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        }
    }

    // The flag applies only when the context is an Activity. onDispose clears it each time
    // isStreaming changes or the screen leaves, so the screen stays awake only while a stream is
    // running.
    DisposableEffect(isStreaming) {
        val activity = context as? Activity
        val window = activity?.window
        if (isStreaming && window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        onDispose { window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
    }

    LaunchedEffect(messages, isStreaming) {
        // Debounce so a burst of message updates results in a single persist once streaming is done.
        delay(120)
        // A new message list or streaming value cancels the pending delay, so only the last change
        // in a 120 ms quiet window reaches this check.
        if (!isStreaming) model.persistAfterMessageChange()
    }

    LaunchedEffect(messages.size, isStreaming) {
        // An empty list, for example after a new chat, re-arms the one-shot scrolls for the next
        // conversation.
        if (messages.isEmpty()) {
            hasScrolledExistingConversation = false
            hasSettledStreamPromptAnchor = false
            return@LaunchedEffect
        }
        val shouldAutoScrollExistingConversation =
            shouldAutoScrollGenChatExistingConversationOnEnter(
                hasAlreadyScrolled = hasScrolledExistingConversation,
                isStreaming = isStreaming,
                hasMessages = messages.isNotEmpty(),
                hasResponses = messages.any { it.role != Role.USER },
                latestContent = messages.lastOrNull()?.content,
            )
        if (!shouldAutoScrollExistingConversation) return@LaunchedEffect
        delay(GenChatScrollDebounceMs)
        // If the list is not laid out yet (0 items), the effect returns without setting the flag,
        // so the next size or streaming change retries the scroll.
        val tailIndex = genChatTailSpacerIndex(lazyListState.layoutInfo.totalItemsCount)
            ?: return@LaunchedEffect
        lazyListState.scrollToItem(tailIndex)
        hasScrolledExistingConversation = true
    }

    LaunchedEffect(isStreaming) {
        if (!isStreaming) {
            // Re-arms the prompt settle so that the next stream anchors its own prompt.
            hasSettledStreamPromptAnchor = false
        }
    }

    // Bring a newly sent user prompt into view.
    LaunchedEffect(messages.size) {
        val messageCount = messages.size
        val latestContent = messages.lastOrNull()?.content
        // A shrink, a same-size re-run or a non-user latest message only records the count.
        // Example: a count going from 4 to 5 with a user message last scrolls to index 4.
        if (messageCount <= lastAnchoredMessageCount || !shouldAnchorGenChatNewUserPrompt(latestContent)) {
            lastAnchoredMessageCount = messageCount
            return@LaunchedEffect
        }
        delay(GenChatScrollDebounceMs)
        val latestUserIndex = messages.indexOfLast { it.role == Role.USER }
        // The check above looks at the content type but this looks at the role, so the code falls
        // back to the last index when no USER role is found.
        val anchorIndex = if (latestUserIndex >= 0) latestUserIndex else messages.lastIndex
        lazyListState.animateScrollToItem(anchorIndex)
        lastAnchoredMessageCount = messageCount
    }

    // While streaming, settle the latest prompt once; otherwise follow the tail when already near the bottom.
    LaunchedEffect(messages.size, messages.lastOrNull()?.id, isStreaming, "streamingTailScroll") {
        if (!isStreaming || messages.isEmpty()) return@LaunchedEffect
        val lastUserIndex = messages.indices.lastOrNull { messages[it].role == Role.USER }
        if (!shouldSettleGenChatActiveStreamPromptAnchor(
                isStreaming = isStreaming,
                hasAlreadySettled = hasSettledStreamPromptAnchor,
                latestUserMessageIndex = lastUserIndex ?: -1,
                lastMessageIndex = messages.lastIndex,
            )
        ) {
            // This branch runs when the prompt has already settled or no reply follows it yet; it
            // follows the stream only if the user is near the bottom, so reading earlier messages
            // is not interrupted.
            val layoutInfo = lazyListState.layoutInfo
            val lastVisibleIndex = layoutInfo.visibleItemsInfo.lastOrNull()?.index
            if (shouldAutoScrollGenChatStreamingTail(
                    totalItemsCount = layoutInfo.totalItemsCount,
                    lastVisibleItemIndex = lastVisibleIndex,
                )
            ) {
                genChatTailSpacerIndex(layoutInfo.totalItemsCount)
                    ?.let { lazyListState.scrollToItem(it) }
            }
            return@LaunchedEffect
        }
        // Always non-null after the check above; this return gives the loop a non-null index.
        if (lastUserIndex == null) return@LaunchedEffect

        // Scrolls the prompt to the top ten times a second for about three seconds while the reply
        // layout grows. If a key change cancels the loop, the settled flag stays false and the
        // next run settles again.
        repeat(GenChatCompletionSettleScrollPasses) {
            delay(GenChatCompletionSettleScrollIntervalMs)
            lazyListState.scrollToItem(lastUserIndex)
        }
        hasSettledStreamPromptAnchor = true
    }

    // Runs when a stream ends or the final message changes, and pins only the response types
    // accepted by shouldAutoScrollGenChatCompletedResponse.
    LaunchedEffect(messages.lastOrNull()?.id, isStreaming) {
        if (!shouldAutoScrollGenChatCompletedResponse(isStreaming, messages.lastOrNull()?.content)) {
            return@LaunchedEffect
        }

        // Keep the tail pinned for a short window while the final layout settles.
        repeat(GenChatCompletionSettleScrollPasses) {
            delay(GenChatCompletionSettleScrollIntervalMs)
            // The index is re-read each pass so that items added during the window are followed;
            // an empty list ends the effect.
            val tailIndex = genChatTailSpacerIndex(lazyListState.layoutInfo.totalItemsCount)
                ?: return@LaunchedEffect
            lazyListState.scrollToItem(tailIndex)
        }
    }

    // Keyboard clearance for the bottom bar is applied only on API 30+.
    @Suppress("NewApi")
    val imePaddedModifier = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        Modifier.imePadding()
    } else {
        Modifier
    }

    // Tracking attributes label this scaffold as the GenChat screen for UI tracking.
    Scaffold(
        modifier = Modifier.UiTracking(
            testTag = "gen_chat_screen",
            trackingAttrs = mapOf("description" to "${stringResource(R.string.gen_chat_title)}", "type" to "Screen", "label" to "ltk-screen", "feature" to "GenChat"),
        ),
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.app_name)) },
                navigationIcon = {
                    IconButton(
                        onClick = {},
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.ic_liketkit_title_mark),
                            contentDescription = stringResource(R.string.content_description_app_icon),
                            tint = Color.Unspecified,
                            modifier = Modifier.size(24.dp),
                        )
                    }
                },
                actions = {
                    IconButton(onClick = { showConversationHistory = true }) {
                        Icon(
                            Icons.Default.History,
                            stringResource(R.string.gen_chat_history),
                        )
                    }
                    IconButton(onClick = { showNewChatConfirmation = true }) {
                        Icon(
                            Icons.Default.Edit,
                            stringResource(R.string.gen_chat_new_chat_title),
                        )
                    }
                },
            )
        },
        bottomBar = {
            Column(modifier = imePaddedModifier) {
                // The error card sits above the input; retry calls the model's retryLastPrompt and
                // leaves the error state to the model.
                AnimatedVisibility(visible = streamError != null) {
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 4.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.errorContainer,
                        ),
                    ) {
                        Column(modifier = Modifier.padding(12.dp)) {
                            Text(
                                text = streamError.orEmpty(),
                                color = MaterialTheme.colorScheme.onErrorContainer,
                                style = MaterialTheme.typography.bodySmall,
                            )
                            LTKButton(
                                text = stringResource(R.string.gen_chat_retry_send),
                                onClick = { model.retryLastPrompt() },
                                style = LTKButtonStyle.Text,
                            )
                        }
                    }
                }
                // Sending and cancelling both go to the model; the input's streaming mode follows
                // the model's isStreaming flow.
                ChatTextEntryView(
                    isStreaming = isStreaming,
                    onSend = { text -> model.sendUserMessage(text) },
                    onCancel = { model.cancelStreaming() },
                )
            }
        },
    ) { innerPadding ->
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
        ) {
            // Fades between the skeleton and the real content over 220 ms whenever the skeleton
            // condition flips.
            Crossfade(
                targetState = shouldShowInitialSkeleton,
                animationSpec = tween(220),
                label = "gen_chat_initial_reveal",
            ) { showSkeleton ->
                if (showSkeleton) {
                    GenChatInitialSkeleton()
                } else {
                    // The chips and the list use opposite visibility conditions, so only one stays
                    // shown, and the two only overlap while fading.
                    AnimatedVisibility(
                        visible = shouldShowPromptChips,
                        enter = fadeIn(),
                        exit = fadeOut(),
                    ) {
                        PromptSuggestions(
                            suggestions = promptSuggestions.suggestions,
                            onTap = { suggestion ->
                                model.sendUserMessage(suggestion.promptText, suggestion.displayText)
                            },
                        )
                    }

                    AnimatedVisibility(
                        visible = !shouldShowPromptChips,
                        enter = fadeIn(),
                        exit = fadeOut(),
                    ) {
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            state = lazyListState,
                        ) {
                            // Keying items by message id keeps item identity and scroll position
                            // stable when messages are inserted or replaced.
                            items(
                                messages,
                                key = { it.id },
                            ) { message ->
                                MessageView(message, model)
                            }
                            // Tail spacer; the auto-scroll effects target this last item.
                            item {
                                Spacer(modifier = Modifier.height(24.dp))
                            }
                        }
                    }
                }
            }
        }
    }

    if (showNewChatConfirmation) {
        val scheme = MaterialTheme.colorScheme
        // Starting a new chat needs confirmation; confirm hides the dialog before calling newChat,
        // and dismiss only hides it.
        AlertDialog(
            onDismissRequest = { showNewChatConfirmation = false },
            title = { Text(stringResource(R.string.gen_chat_new_chat_title)) },
            text = { Text(stringResource(R.string.gen_chat_new_chat_subtitle)) },
            confirmButton = {
                LTKButton(
                    text = stringResource(R.string.gen_chat_new_chat_confirm_action),
                    onClick = {
                        showNewChatConfirmation = false
                        model.newChat()
                    },
                    style = LTKButtonStyle.Primary,
                )
            },
            dismissButton = {
                LTKButton(
                    text = stringResource(R.string.gen_chat_feedback_cancel),
                    onClick = { showNewChatConfirmation = false },
                    style = LTKButtonStyle.NeutralStrong,
                )
            },
            containerColor = scheme.surfaceDim,
            titleContentColor = scheme.onSurface,
            textContentColor = scheme.onSurface,
        )
    }

    if (showConversationHistory) {
        // Dismissal tells the model first and then hides the sheet, so the history state and the
        // local flag stay in step; choosing an item is left to the model.
        GenChatConversationHistorySheet(
            historyUiState = historyUiState,
            activeThreadId = loadedThreadId,
            onDismiss = { model.dismissConversationHistory(); showConversationHistory = false },
            onSelect = { item -> model.selectConversationThread(item) },
            onLoadMore = { model.loadMoreConversationHistory() },
        )
    }
}

/**
 * Draws a placeholder conversation with one shared shimmer brush: three avatar-and-bubble rows, a
 * right-aligned block, and a full-width block.
 */
@Composable
private fun GenChatInitialSkeleton() {
    val brush = ltkSkeletonBrush("gen_chat_initial_skeleton")
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(RunwayColors.baseWhite)
            .padding(horizontal = 16.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        repeat(3) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                LtkSkeletonCircle(brush = brush, modifier = Modifier.size(36.dp))
                LtkSkeletonBlock(
                    brush = brush,
                    modifier = Modifier
                        .fillMaxWidth(0.76f)
                        .height(52.dp),
                )
            }
        }

        LtkSkeletonBlock(
            brush = brush,
            modifier = Modifier
                .fillMaxWidth(0.72f)
                .height(40.dp)
                .align(Alignment.End),
        )

        LtkSkeletonBlock(
            brush = brush,
            modifier = Modifier
                .fillMaxWidth()
                .height(120.dp),
        )
    }
}
