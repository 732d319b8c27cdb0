/*
 * Renders one row of the chat message lazy list. It takes the message at the given index and reads
 * that message's cached comments and loading flag from the view model. For reply-type messages it
 * starts a comment load once. It then passes everything to ChatMessageCard, with the constructor
 * callbacks bound to that message.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.cyrorio.liketoknowit.compose.comments.CommentWithAuthor
import com.cyrorio.liketoknowit.compose.following.reactions.PostReactionVM

// Item content of the chat messages lazy list: renders the message at the given index.
class ChatMessageItemContent(
    private val items: List<ChatMessage>,
    private val viewModel: CreatorChatVM,
    private val avatarUrl: String?,
    private val displayName: String?,
    private val reactionVM: PostReactionVM,
    private val onLeaveReplyClick: (ChatMessage) -> Unit,
    private val onCommentReplyClick: (ChatMessage, CommentWithAuthor) -> Unit,
    private val onViewRepliesClick: (ChatMessage) -> Unit
) {
    /**
     * The operator lets an instance be called like a composable lambda. The index must lie within
     * items, or the list lookup throws.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val m = items[index]
        // A message with no map entry gets an empty comment list, and a null loading flag counts
        // as not loading.
        val list = viewModel.commentsMap[m.id] ?: emptyList()
        val isLoading = viewModel.commentLoadingMap[m.id] == true

        // Keyed on the message id, so the load runs once when the message enters composition and
        // again only if this slot shows a different id.
        LaunchedEffect(m.id) {
            val isReplyType = m.messageType == ChatMessage.MessageType.CHAT_COMMENT_REPLY ||
                    m.messageType == ChatMessage.MessageType.CHAT_COMMENT_REPLY_FOLLOWER
            // A load is needed only for a reply-type message whose replies summary has a non-blank
            // message id; a null summary means nothing to load.
            val hasRepliesToLoad = isReplyType && m.repliesSummary?.messageId?.isNotBlank() == true
            val shouldAutoLoad = hasRepliesToLoad
            if (shouldAutoLoad && m.id.isNotBlank()) {
                viewModel.loadCommentsForMessage(m.id)
            }
        }

        // Binding the message here means the card's callbacks need not say which message they
        // belong to.
        val onLeaveReply = { onLeaveReplyClick(m) }
        val onCommentReply = { c: CommentWithAuthor -> onCommentReplyClick(m, c) }
        val onViewReplies = { onViewRepliesClick(m) }

        ChatMessageCard(
            message = m,
            comments = list,
            isLoadingComments = isLoading,
            avatarUrl = avatarUrl,
            displayName = displayName,
            reactionVM = reactionVM,
            creatorChatVM = viewModel,
            onLeaveReplyClick = onLeaveReply,
            onCommentReplyClick = onCommentReply,
            onViewRepliesClick = onViewReplies
        )
    }
}
