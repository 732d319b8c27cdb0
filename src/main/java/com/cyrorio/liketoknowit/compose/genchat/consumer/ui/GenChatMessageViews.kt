/*
 * Compose views of the chat screen. MessageView routes each message by its content kind and
 * connects assistant replies to the view model's sendUserMessage and submitFeedback.
 * ChatTextEntryView keeps the draft and swaps Send for Stop while a reply streams.
 * GenChatConversationHistorySheet lists the threads from a GenChatHistoryUiState and asks for the
 * next page when its footer comes into composition.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonStyle
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.ChatConversationThreadSummary
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.ChatMessage
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.GenChatHistoryUiState
import com.cyrorio.liketoknowit.compose.genchat.consumer.domain.MessageContent
import java.text.DateFormat
import java.util.Date

/** Shows one chat message with the view of its content kind. */
@Composable
fun MessageView(message: ChatMessage, model: GenChatViewModel) {
    // A suggested prompt tapped in an assistant reply goes out as a new user message through the
    // same sendUserMessage as typed text.
    when (val content = message.content) {
        is MessageContent.User -> GenChatUserMessageView(content.content)
        is MessageContent.Assistant -> GenChatAssistantMessageView(
            content = content.content,
            onPromptTapped = { prompt -> model.sendUserMessage(prompt) },
            onSubmitFeedback = { responseId, submission -> model.submitFeedback(responseId, submission) },
        )
        is MessageContent.System -> GenChatSystemMessageView(content.content)
    }
}

/** Text field for the next prompt; sends it, or cancels the running stream. */
@Composable
fun ChatTextEntryView(
    isStreaming: Boolean,
    onSend: (String) -> Unit,
    onCancel: () -> Unit,
) {
    // rememberSaveable keeps the draft through configuration changes and saved-state restores.
    var text by rememberSaveable { mutableStateOf("") }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The field grows to four lines, then scrolls.
        OutlinedTextField(
            value = text,
            onValueChange = { text = it },
            modifier = Modifier.weight(1f),
            placeholder = { Text(stringResource(R.string.gen_chat_input_hint)) },
            maxLines = 4,
        )
        // While a reply streams there is no Send button, so the draft waits until the stream ends
        // or is stopped.
        if (isStreaming) {
            LTKButton(
                text = stringResource(R.string.gen_chat_stop),
                onClick = onCancel,
                style = LTKButtonStyle.Secondary,
            )
        } else {
            // The prompt is trimmed, so "  hi " sends "hi". A whitespace-only draft sends nothing
            // and stays in the field.
            LTKButton(
                text = stringResource(R.string.gen_chat_send),
                onClick = {
                    val prompt = text.trim()
                    if (prompt.isNotEmpty()) {
                        onSend(prompt)
                        // The field is cleared only after onSend has run.
                        text = ""
                    }
                },
                style = LTKButtonStyle.Primary,
            )
        }
    }
}

/** Bottom sheet listing the user's earlier chat threads, loading more at the end of the list. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GenChatConversationHistorySheet(
    historyUiState: GenChatHistoryUiState,
    activeThreadId: String?,
    onDismiss: () -> Unit,
    onSelect: (ChatConversationThreadSummary) -> Unit,
    onLoadMore: () -> Unit,
) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Text(
                text = stringResource(R.string.gen_chat_history),
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                style = MaterialTheme.typography.titleMedium,
            )
            // The error shows above the list, and the list stays visible.
            historyUiState.errorMessage?.let { error ->
                Text(
                    text = error,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // One spinner serves both thread loading and conversation loading.
            if (historyUiState.isLoadingThreads || historyUiState.isLoadingConversation) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(16.dp),
                )
            }
            LazyColumn(modifier = Modifier.fillMaxWidth()) {
                // Threads are keyed by id, so ids must be unique; LazyColumn throws on duplicate
                // keys.
                items(historyUiState.threads, key = { it.id }) { thread ->
                    val isActive = thread.id == activeThreadId
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onSelect(thread) }
                            .padding(horizontal = 16.dp, vertical = 12.dp),
                    ) {
                        // Only the thread whose id matches activeThreadId is bold; with no match,
                        // every title has normal weight.
                        Text(
                            text = thread.displayTitle,
                            fontWeight = if (isActive) FontWeight.Bold else FontWeight.Normal,
                            style = MaterialTheme.typography.bodyLarge,
                            maxLines = 2,
                        )
                        // Formatted in the device's default locale as a medium date with a short
                        // time. Threads without a time get no second line.
                        thread.lastActivityAtMillis?.let { millis ->
                            Text(
                                text = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(millis)),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                    HorizontalDivider()
                }
                // The footer exists only while there is another page; a null token ends paging.
                if (historyUiState.nextToken != null) {
                    // Lazy items are composed only near the visible end, so the footer appears
                    // when the user scrolls to the last thread.
                    item {
                        // While the next page loads, the footer shows a spinner, and the load
                        // effect leaves composition.
                        if (historyUiState.isLoadingMoreThreads) {
                            CircularProgressIndicator(modifier = Modifier.padding(16.dp))
                        } else {
                            // Reaching the end of the list asks for the next page.
                            LaunchedEffect(historyUiState.nextToken) { onLoadMore() }
                        }
                    }
                }
            }
        }
    }
}
