/*
 * Shows a post's comment threads in a full-height modal bottom sheet, driven entirely by the
 * CommentSheetVM state flow. That state feeds the title count, the optional caption header, the
 * list body, the input bar and any report or block sheet drawn on top. Effects load comments on
 * entry, clear the view model on exit, apply an initial reply target, scroll on request, and turn
 * error and toast state into Android toasts before resetting it. The list shows each root followed
 * by its replies, and indexOfCommentId walks the trees in that order. relativeTimeString turns API
 * timestamps into short relative labels.
 */
package com.cyrorio.liketoknowit.compose.comments

import android.text.format.DateUtils
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.comments.block.BlockProfileSheet
import com.cyrorio.liketoknowit.compose.comments.report.CommentReportReason
import com.cyrorio.liketoknowit.compose.comments.report.CommentReportType
import com.cyrorio.liketoknowit.compose.comments.report.SubmitReportSheet
import com.cyrorio.liketoknowit.compose.following.buildCaptionWithMentions
import com.cyrorio.liketoknowit.compose.following.mentionUrlAtOffset
import com.cyrorio.liketoknowit.promotion.UrlRouter
import com.cyrorio.liketoknowit.utilities.MainBus

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.launch

@Composable
fun CommentSheet(
    vm: CommentSheetVM,
    onDismiss: () -> Unit,
    useRepliesTitle: Boolean = false,
    creatorName: String? = null,
    /** When set, its caption is shown below the title; with useRepliesTitle its reply count is used in the title. */
    postHeaderInfo: PostHeaderInfo? = null,
    /** commentId -> isLiked. */
    commentLikesMap: Map<String, Boolean> = emptyMap(),
    /** commentId -> likeCount. */
    commentLikeCountsMap: Map<String, Int> = emptyMap(),
    /** Called with the comment id when a comment's like is clicked. */
    onCommentLikeClick: ((commentId: String) -> Unit)? = null,
    initialReplyTarget: CommentWithAuthor? = null,
    requestInputFocus: Boolean = false
) {
    // skipPartiallyExpanded makes the sheet open straight to full height, with no half-height
    // resting stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Each emission of vm.state recomposes the sheet, so state is a snapshot for the current
    // composition only.
    val state by vm.state.collectAsState()
    val listState = rememberLazyListState()
    val context = LocalContext.current

    // Keyed on vm, so clear runs when the sheet leaves composition or when a different view model
    // is passed in.
    DisposableEffect(vm) {
        onDispose { vm.clear() }
    }

    // The Unit key makes loading run once per entry into composition, not on every recomposition.
    LaunchedEffect(Unit) {
        vm.loadComments()
    }

    // Keyed on the target's id, so a new target with a different id is applied again; a null
    // target does nothing and does not clear a reply target already set.
    LaunchedEffect(initialReplyTarget?.comment?.id) {
        initialReplyTarget?.let { vm.setReplyTarget(it) }
    }

    // Scroll to a comment when the view model requests it
    LaunchedEffect(vm) {
        // Reads vm.state.value when each event arrives rather than the captured state, so the
        // index matches the current trees. Scrolling in a child coroutine keeps the collector free
        // to take the next event while the animation runs, and an id not found is ignored.
        vm.scrollToCommentEvents.collect { commentId ->
            val idx = indexOfCommentId(vm.state.value.trees, commentId)
            if (idx != null) launch { listState.animateScrollToItem(idx) }
        }
    }

    // Handle errors → Toast
    LaunchedEffect(state.error) {
        // Keyed on the error value, so each new error fires once, and a null error exits without
        // showing anything.
        val error = state.error ?: return@LaunchedEffect
        // A Generic error shows its own message when present and falls back to the generic string
        // when that message is null.
        val message = when (error) {
            is CommentError.BadWord -> context.getString(R.string.comments_error_bad_word)
            is CommentError.RateLimit -> context.getString(R.string.comments_error_rate_limit)
            is CommentError.Generic -> error.message ?: context.getString(R.string.comments_error_generic)
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        // Resetting the error to null after showing it lets a later identical error change the key
        // again and show once more.
        vm.clearError()
    }

    // Handle toasts → Android Toast
    LaunchedEffect(state.toast) {
        // Toast state follows the same pattern as errors: show once per value, then reset to null
        // through clearToast.
        val toast = state.toast ?: return@LaunchedEffect
        val message = when (toast) {
            CommentToast.ReportSuccess -> context.getString(R.string.comments_report_success)
            CommentToast.ReportError -> context.getString(R.string.comments_report_error)
            CommentToast.BlockInProgress -> context.getString(R.string.comments_block_in_progress)
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        vm.clearToast()
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = Color.White
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .imePadding()
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Title & close button
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // Replies mode uses the header's replyCount when a header exists and
                // totalCommentCount otherwise; the normal mode uses commentCount.
                val replyCount = when {
                    useRepliesTitle && postHeaderInfo != null -> postHeaderInfo.replyCount
                    useRepliesTitle -> state.totalCommentCount
                    else -> state.commentCount
                }
                // The count goes in twice: first to pick the plural form, then as the format
                // argument shown in the text.
                val titleText = pluralStringResource(
                    if (useRepliesTitle) R.plurals.replies_title_with_count
                    else R.plurals.comments_title_with_count,
                    replyCount,
                    replyCount,
                )

                Text(
                    text = titleText,
                    modifier = Modifier.align(if (useRepliesTitle) Alignment.Center else Alignment.CenterStart),
                    color = Color.Black,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )

                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = stringResource(R.string.close),
                    modifier = Modifier
                        .size(24.dp)
                        .align(Alignment.CenterEnd)
                        .clickable { onDismiss() },
                    tint = Color.Black
                )
            }

            // Post caption, highlighted below the title
            postHeaderInfo?.caption?.takeIf { it.isNotBlank() }?.let { caption ->
                val captionTextStyle = SpanStyle(
                    color = TextColors.stronger
                )

                // Mentions share the caption colour but are set semibold so they stand out from
                // the plain caption text.
                val usernameStyle = SpanStyle(
                    color = TextColors.stronger,
                    fontWeight = FontWeight.SemiBold
                )

                // Remembered on the caption and mentions, so the annotated string is rebuilt only
                // when either of them changes, not on every recomposition.
                val captionText = remember(postHeaderInfo.caption, postHeaderInfo.mentions) {
                    buildCaptionWithMentions(
                        caption = caption,
                        mentions = postHeaderInfo.mentions,
                        textStyle = captionTextStyle,
                        mentionStyle = usernameStyle
                    )
                }
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(RunwayColors.baseGreyBlue50)
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // ClickableText reports the tapped character offset, which mentionUrlAtOffset
                    // maps back to a mention's URL.
                    ClickableText(
                        text = captionText,
                        style = TextStyle(
                            color = TextColors.stronger,
                            fontSize = 14.sp,
                        ),
                        overflow = if (useRepliesTitle) {
                            TextOverflow.Ellipsis
                        } else {
                            TextOverflow.Clip
                        },
                        maxLines = if (useRepliesTitle) {
                            3
                        } else {
                            Int.MAX_VALUE
                        },
                        onClick = { offset ->
                            mentionUrlAtOffset(captionText, offset)?.takeIf { it.isNotBlank() }?.let {
                                // A tap on a mention posts a UrlRouter on the main bus; taps
                                // outside mentions, or on mentions with blank URLs, do nothing.
                                MainBus.sBus.post(UrlRouter(it))
                            }
                        }
                    )
                }
            }

            when {
                // The full-area spinner shows only while the first page loads; once trees exist,
                // loading shows as a footer item in the list instead.
                state.isLoading && state.trees.isEmpty() -> {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(24.dp),
                            color = Color.Black
                        )
                    }
                }
                // Reached only when loading is done and there are no trees, so the empty state
                // never replaces a spinner.
                state.trees.isEmpty() -> {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        contentAlignment = Alignment.Center
                    ) {
                        CommentEmptyState(useRepliesCopy = useRepliesTitle)
                    }
                }
                else -> {
                    // List effect driven by the scroll position
                    LaunchedEffect(listState) {
                        // Keyed on listState alone, so the effect starts once for this list and
                        // keeps running as the items change.
                        vm.commentListEffect(listState, state)
                    }

                    LazyColumn(
                        state = listState,
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .padding(horizontal = 16.dp)
                    ) {
                        // Each tree adds its root item and then its replies, the same order
                        // indexOfCommentId counts in when it maps an id to a position.
                        state.trees.forEach { tree ->
                            item(key = "root_${tree.root.comment.id ?: tree.root.hashCode()}") {
                                // A missing or unparseable createdAt gives an empty label, not an
                                // error.
                                val dateStr = tree.root.comment.createdAt
                                val relativeDate = relativeTimeString(dateStr)
                                // Like state and like count fall back to false and 0 when the id
                                // is null or missing from the maps. onLikeClick is null when the
                                // id is null or no callback was given, so no click can be
                                // forwarded.
                                CommentRow(
                                    commentWithAuthor = tree.root,
                                    relativeTime = relativeDate,
                                    isOwn = vm.isOwnComment(tree.root.comment.commenterId),
                                    isCreator = vm.isCreatorComment(tree.root),
                                    indented = false,
                                    isLiked = tree.root.comment.id?.let { commentLikesMap[it] } ?: false,
                                    likeCount = tree.root.comment.id?.let { commentLikeCountsMap[it] } ?: 0,
                                    replyCount = tree.replies.size,
                                    onLikeClick = tree.root.comment.id?.let { id ->
                                        onCommentLikeClick?.let { { it(id) } }
                                    },
                                    onReply = { vm.setReplyTarget(tree.root) },
                                    onDelete = {
                                        tree.root.comment.id?.let { vm.deleteComment(it) }
                                    },
                                    onReportComment = { vm.openReport(tree.root, CommentReportType.COMMENT) },
                                    onReportProfile = { vm.openReport(tree.root, CommentReportType.PROFILE) },
                                    onBlockProfile = { vm.openBlock(tree.root) }
                                )
                            }
                            // LazyColumn throws on duplicate keys, so replies are de-duplicated by
                            // id, or by hashCode when the id is null, before their keys are built.
                            val uniqueReplies = tree.replies.distinctBy { it.comment.id ?: it.hashCode() }
                            items(
                                count = uniqueReplies.size,
                                key = { i -> "reply_${uniqueReplies[i].comment.id ?: uniqueReplies[i].hashCode()}" }
                            ) { replyIndex ->
                                commentReplyItem(
                                    uniqueReplies = uniqueReplies,
                                    replyIndex = replyIndex,
                                    vm = vm,
                                    commentLikesMap = commentLikesMap,
                                    commentLikeCountsMap = commentLikeCountsMap,
                                    onCommentLikeClick = onCommentLikeClick
                                )
                            }
                        }
                        // A footer spinner shows while more comments load under a list that is
                        // already filled.
                        if (state.isLoading && state.trees.isNotEmpty()) {
                            item {
                                CommentSheetLoadingItem()
                            }
                        }
                    }
                }
            }

            // Input bar
            CommentInput(
                inputText = state.inputText,
                replyTarget = state.replyTarget,
                onInputChange = { vm.updateInputText(it) },
                onSend = { vm.submitComment() },
                onCancelReply = { vm.setReplyTarget(null) },
                inputPlaceholder = creatorName?.let {
                    // The creator-named placeholder is used only when creatorName is set;
                    // otherwise null is passed.
                    stringResource(R.string.comments_add_reply_placeholder, it)
                },
                requestFocusAfterReply = requestInputFocus
            )
        }
    }

    // Action sheets (Report / Block) stacked on top
    when (val action = state.activeAction) {
        is CommentAction.Report -> {
            // Drawn outside ModalBottomSheet, so it stacks above the comment sheet. Submitting
            // forwards the chosen reason, the free-text reason, the report type and the target to
            // the view model.
            SubmitReportSheet(
                reportType = action.type,
                onDismiss = { vm.dismissAction() },
                onSubmit = { reporterOption: CommentReportReason, otherReason: String ->
                    vm.submitReport(
                        context,
                        action.target,
                        reporterOption,
                        action.type,
                        otherReason
                    )
                }
            )
        }
        is CommentAction.Block -> {
            BlockProfileSheet(
                displayName = action.target.author?.displayName ?: "",
                avatarUrl = action.target.author?.avatarUrl,
                onDismiss = { vm.dismissAction() },
                onConfirmBlock = { vm.confirmBlock(action.target) }
            )
        }
        // With no active action, nothing is drawn over the sheet.
        null -> {}
    }
}

/**
 * Returns the list position of a comment by counting roots and replies in display order. For
 * example, trees [A with a1, a2] and [B] give A=0, a1=1, a2=2, B=3. A null targetId matches the
 * first comment whose id is null, and the result is null when nothing matches.
 */
internal fun indexOfCommentId(trees: List<CommentTree>, targetId: String?): Int? {
    var idx = 0
    for (tree in trees) {
        if (tree.root.comment.id == targetId) return idx
        idx++
        for (reply in tree.replies) {
            if (reply.comment.id == targetId) return idx
            idx++
        }
    }
    return null
}

/**
 * Null or blank input returns an empty string before any parsing is tried.
 */
fun relativeTimeString(apiDate: String?): String {
    if (apiDate.isNullOrBlank()) return ""
    // Any parse exception, or a null parse result, collapses to an empty string through getOrNull.
    // A new formatter is built on every call, so no SimpleDateFormat instance is shared between
    // calls.
    val timestamp = runCatching {
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        // Cutting at the first '.' and then at 'Z' drops fractional seconds and the UTC marker,
        // leaving a plain seconds-precision value to be read as UTC.
        format.parse(apiDate.substringBefore('.').substringBefore('Z'))?.time
    }.getOrNull() ?: return ""

    // With minute resolution, gaps under a minute are shown in minutes rather than seconds, and
    // FORMAT_ABBREV_RELATIVE shortens the unit names; timestamps in the future read as "in …".
    return DateUtils.getRelativeTimeSpanString(
        timestamp,
        System.currentTimeMillis(),
        DateUtils.MINUTE_IN_MILLIS,
        DateUtils.FORMAT_ABBREV_RELATIVE
    ).toString()
}
