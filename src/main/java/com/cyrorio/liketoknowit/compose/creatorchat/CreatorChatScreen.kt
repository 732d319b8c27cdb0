/*
 * Draws the creator chat from a CreatorChatVM, whose messages, loading, paging and error fields
 * decide which of four body states shows. Two LaunchedEffects tie scrolling to the view model: one
 * loads older messages when the list reaches its top, and the other jumps to the newest message
 * after a load ends, then reports the first reveal as done. Caption link taps are launched on the
 * screen's coroutine scope with the same host flag used to build the caption links, so linked text
 * and tap handling agree. The composer appears only when the signed-in profile id matches the
 * chat's profile id.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

import com.galnerel.runway.foundations.Accents
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.publisher_flow.module.PublisherFlowConfig

import kotlinx.coroutines.launch

/**
 * The creator's community chat: a top bar (back, avatar, name) over the creator's messages,
 * oldest first, each with its time, its caption (links on the chat link domains are tappable) and
 * its picture. Scrolling to the top loads older messages. While the first load runs a spinner
 * shows; a failed first load shows the error. Entered from the exclusive-access "get started"
 * step, an empty chat shows the start-the-conversation banner. In the creator's own chat a composer
 * sends a new message.
 */
@Composable
fun CreatorChatScreen(
    viewModel: CreatorChatVM,
    onNavigateBack: () -> Unit,
    enteredFromExclusiveAccessGetStarted: Boolean = false,
) {
    // Held across recompositions so the scroll position survives; both effects and the LazyColumn
    // share this one state.
    val listState = rememberLazyListState()
    // Bound to this composable, so link-tap coroutines started on it are cancelled when the screen
    // leaves composition.
    val scope = rememberCoroutineScope()
    // Read during composition because the link-tap lambdas run outside it and cannot read
    // LocalContext themselves.
    val context = LocalContext.current
    // Only the production chat link hosts are linked; the QA-only hosts are not.
    val includeQaHosts = false

    // Reaching the first (oldest) row asks for the page before it.
    LaunchedEffect(viewModel, listState) {
        // snapshotFlow emits only when the first visible index changes, so a request fires when
        // row 0 is reached, not on every frame. The effect restarts only if the view model or the
        // list state changes.
        snapshotFlow { listState.firstVisibleItemIndex }
            .collect { first ->
                if (first == 0 && viewModel.messages.isNotEmpty() && viewModel.hasMorePages && !viewModel.isLoadingMore) {
                    // Guarded so it fires only once messages exist, more pages remain and no page
                    // load is running. While the spinner row is shown it takes index 0, and the
                    // isLoadingMore check ignores that case.
                    viewModel.loadMoreMessages()
                }
            }
    }
    // The newest message is shown once the first page has arrived.
    LaunchedEffect(viewModel.isLoading) {
        // Runs again each time isLoading changes. Whenever it turns false with messages present,
        // the list jumps to the end.
        if (!viewModel.isLoading && viewModel.messages.isNotEmpty()) {
            // Messages are oldest first, so the last index is the newest; scrollToItem jumps
            // without animation, so that message is visible at once.
            listState.scrollToItem(viewModel.messages.lastIndex)
            // Called only after the scroll, so the view model hears of the reveal once the newest
            // message is on screen.
            viewModel.markInitialCreatorChatRevealComplete()
        }
    }

    // UiTracking tags the whole screen, for tests and with the screen-view tracking attributes.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(RunwayColors.baseWhite)
            .UiTracking(
                testTag = "CreatorChatScreen",
                trackingAttrs = mapOf("type" to "Screen", "screenName" to "CreatorChatScreen"),
            )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onNavigateBack) {
                Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "back")
            }
            // The grey circle shows while the avatar loads or when avatarUrl gives no image.
            AsyncImage(
                model = viewModel.avatarUrl,
                contentDescription = viewModel.displayName,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .size(36.dp)
                    .clip(CircleShape)
                    .background(RunwayColors.baseGrey200)
            )
            Spacer(modifier = Modifier.width(10.dp))
            Text(
                text = viewModel.displayName,
                style = RunwayTypography.subtitle1,
                color = TextColors.stronger,
                maxLines = 1,
            )
        }

        // weight(1f) gives the message area all the height that the top bar and the composer
        // leave.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
        ) {
            // Order matters: the spinner and the error come before the banner, and the list shows
            // whenever messages exist, even during a reload or after an error. Example: isLoading
            // with no messages gives the spinner; isLoading with 5 messages gives the list.
            when {
                viewModel.messages.isEmpty() && viewModel.isLoading -> {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                        color = Accents.Blue.s500
                    )
                }
                // An error with no messages shows errorMessage, or an empty text when it is null.
                viewModel.messages.isEmpty() && viewModel.hasError -> {
                    Text(
                        text = viewModel.errorMessage.orEmpty(),
                        style = RunwayTypography.body1,
                        color = TextColors.weak,
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(24.dp)
                    )
                }
                // Reached only after loading ended without an error; an empty chat opened any
                // other way falls through to an empty list.
                viewModel.messages.isEmpty() && enteredFromExclusiveAccessGetStarted -> {
                    Column(
                        modifier = Modifier
                            .align(Alignment.TopCenter)
                            .padding(16.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(RunwayColors.baseGrey100)
                            .padding(16.dp)
                    ) {
                        Text(
                            text = stringResource(R.string.group_chat_first_message_banner_title),
                            color = TextColors.stronger,
                            fontWeight = FontWeight.SemiBold,
                            style = RunwayTypography.body2,
                        )
                        Spacer(modifier = Modifier.height(6.dp))
                        Text(
                            text = stringResource(R.string.group_chat_first_message_banner_sample),
                            color = TextColors.weak,
                            style = RunwayTypography.body2,
                        )
                    }
                }
                else -> {
                    // Built on the shared listState, which the paging and scroll-to-newest effects
                    // watch and drive.
                    LazyColumn(
                        state = listState,
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        // The spinner row sits above the oldest message, where the user is looking
                        // while older messages load.
                        if (viewModel.isLoadingMore) {
                            // A fixed key keeps this row separate from the message keys.
                            item(key = "loading_more") {
                                Box(modifier = Modifier.fillMaxWidth().padding(8.dp), contentAlignment = Alignment.Center) {
                                    CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Accents.Blue.s500)
                                }
                            }
                        }
                        // Keying by message id keeps each row's remembered caption and the scroll
                        // position attached to the right message when older messages are added
                        // above.
                        items(viewModel.messages, key = { it.id }) { message ->
                            ChatMessageRow(
                                message = message,
                                includeQaHosts = includeQaHosts,
                                onLinkTap = { annotation ->
                                    scope.launch { handleChatMessageLinkTap(context, annotation, includeQaHosts) }
                                }
                            )
                        }
                    }
                }
            }
        }

        // The creator writes in her own chat: the message is published and then shows among the others.
        if (PublisherFlowConfig.currentProfileId.equals(viewModel.profileId, ignoreCase = true)) {
            // remember has no key: the draft and the error survive recomposition but reset when
            // the composer leaves composition, for example when the profile id no longer matches.
            var draft by remember { mutableStateOf("") }
            var sendError by remember { mutableStateOf("") }
            // The error line stays only until the next edit, because onValueChange clears it.
            if (sendError.isNotEmpty()) {
                Text(text = sendError, color = TextColors.weak, style = RunwayTypography.caption2, modifier = Modifier.padding(horizontal = 16.dp))
            }
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                TextField(
                    value = draft,
                    onValueChange = { draft = it; sendError = "" },
                    placeholder = { Text(text = stringResource(R.string.group_chat_composer_hint), color = TextColors.weak, style = RunwayTypography.caption2) },
                    modifier = Modifier.weight(1f),
                )
                // Sends the current draft and clears it only on success. A failed send keeps the
                // text for a retry and shows the message passed to onFailure.
                TextButton(onClick = {
                    viewModel.publishCommunityMessage(draft, null, onSuccess = { draft = "" }, onFailure = { sendError = it })
                }) {
                    Text(text = stringResource(R.string.comments_send), color = TextColors.stronger)
                }
            }
        }
    }
}

/**
 * Draws one message: its time, its caption with tappable links, then its hero image. A tap's
 * character offset is looked up among the caption's URL annotations, and only a hit reaches
 * onLinkTap, so taps on plain text do nothing.
 */
@Composable
private fun ChatMessageRow(
    message: ChatMessage,
    includeQaHosts: Boolean,
    onLinkTap: (androidx.compose.ui.text.AnnotatedString.Range<String>) -> Unit,
) {
    val linkColor = Accents.Blue.s500
    // Building the annotated caption scans it for links, so the result is cached and rebuilt only
    // when the caption text or the host flag changes; a null caption stays null.
    val caption = remember(message.caption, includeQaHosts) {
        message.caption?.let { CommunityChatCaptionLinks.buildAnnotatedCaption(it, includeQaHosts, linkColor) }
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Text(
            text = message.formattedTime,
            style = RunwayTypography.caption2,
            color = TextColors.weak,
        )
        // Null and empty captions both skip the text, so image-only messages have no blank line.
        if (caption != null && caption.isNotEmpty()) {
            ClickableText(
                text = caption,
                style = RunwayTypography.body1.copy(color = TextColors.stronger),
                onClick = { offset ->
                    caption.getStringAnnotations(CommunityChatCaptionLinks.URL_ANNOTATION_TAG, offset, offset)
                        .firstOrNull()
                        ?.let(onLinkTap)
                }
            )
        }
        message.heroImage?.let { image ->
            val ratio = if (message.heroImageWidth > 0 && message.heroImageHeight > 0) {
                // Width over height. Example: 1080 by 1350 gives 0.8, so the image keeps its shape
                // at full width.
                message.heroImageWidth.toFloat() / message.heroImageHeight
            } else {
                // A zero or negative dimension would make the ratio zero, negative, infinite or
                // NaN, which aspectRatio rejects, so a square is used instead.
                1f
            }
            // Crop fills the box that the ratio sets, and the grey background shows until the
            // image loads.
            AsyncImage(
                model = image,
                contentDescription = message.caption,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(ratio)
                    .clip(RoundedCornerShape(8.dp))
                    .background(RunwayColors.baseGrey100)
            )
        }
    }
}
