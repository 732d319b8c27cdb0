package com.cyrorio.liketoknowit.video.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.galnerel.runway.foundations.RunwayTypography
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.compose.comments.CommentSheet
import com.cyrorio.liketoknowit.compose.comments.CommentSheetVM
import com.cyrorio.liketoknowit.compose.video.PostAuthorOverlay
import com.cyrorio.liketoknowit.compose.video.VideoInteractionBarComposable
import com.cyrorio.liketoknowit.compose.video.viewmodels.SoundBottomSheetVM
import kotlinx.coroutines.flow.StateFlow
import models.flows.video.viewmodels.CreatorVideoVM

private const val CAROUSEL_REVEAL_FADE_MS = 220
private const val CAROUSEL_REVEAL_TIMEOUT_MS = 600L

@Composable
fun VideoPostCaption(
    text: AnnotatedString,
    showMore: StateFlow<Boolean>,
) {
    // Collection pauses while the lifecycle is below STARTED.
    if (showMore.collectAsStateWithLifecycle().value) {
        Text(
            text = text,
            color = Color.White,
            style = RunwayTypography.body2,
        )
    } else {
        // Collapsed caption: a single line, cut off with an ellipsis
        Text(
            text = text,
            color = Color.White,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = RunwayTypography.body2,
        )
    }
}

@Composable
fun ShowInteractionBar(
    currentItem: CreatorVideoVM,
    moreOptionBottomSheetVM: SoundBottomSheetVM,
    showAvatarAndFollowOption: Boolean = true,
    watchRailEnhanced: Boolean = false,
    modifier: Modifier = Modifier,
    isActivePage: Boolean = true,
) {
    val showCommentSheet = remember { mutableStateOf(false) }

    // Rebuilt only when currentItem or watchRailEnhanced changes. A change to
    // showAvatarAndFollowOption or moreOptionBottomSheetVM alone keeps the earlier VM.
    val interactionBarVM = remember(currentItem, watchRailEnhanced) {
        getInteractionBarVM(
            currentItem,
            moreOptionBottomSheetVM,
            showAvatarAndFollowOption,
            watchRailEnhanced = watchRailEnhanced,
        ) { showCommentSheet.value = true }
    }

    if (isActivePage) {
        val interactionBarPostId = currentItem.post.id
        // Keyed on the post id, so moving to another post or leaving the active page runs
        // onDispose and clears the block/report target before any new one is set. The bottom sheet
        // never keeps the previous post's publisher. When the publisher is null, no target is set
        // and the cleared state remains.
        DisposableEffect(interactionBarPostId) {
            val target = getLtkWithPublisherForCreatorVideo(currentItem)
            val publisher = target.publisher
            if (publisher != null) {
                moreOptionBottomSheetVM.updateBlockReportTarget(
                    SoundBottomSheetVM.BlockReportTarget(
                        publisher = publisher,
                        ltk = target.ltk,
                    ),
                )
            }
            onDispose {
                moreOptionBottomSheetVM.updateBlockReportTarget(null)
            }
        }
    }

    VideoInteractionBarComposable(interactionBarVM, modifier)

    if (showCommentSheet.value) {
        val postId = currentItem.post.id
        // One comment VM per post id, kept while the sheet stays open.
        val commentSheetVM = remember(postId) {
            CommentSheetVM(postId, User.currentUser?.userId ?: "")
        }
        // Dismissing resets the flag, which removes the sheet from composition.
        CommentSheet(commentSheetVM, {
            showCommentSheet.value = false
        })
    }
}

@Composable
fun ShowPostAuthorOverlay(
    currentItem: CreatorVideoVM,
    showFollowIcon: Boolean,
    modifier: Modifier = Modifier,
) {
    // Create a stable key from the fields that determine UI rendering, not the whole object
    val stableKey = remember(
        currentItem.profile.id,
        currentItem.profile.avatarUrl,
        currentItem.profile.displayName,
        currentItem.post.publishedAt,
        currentItem.profile.isVerified,
        currentItem.post.location,
        showFollowIcon,
    ) {
        // Rebuilt only when one of the keys above changes. Other changes to currentItem keep the
        // earlier overlay VM.
        getPostAuthorOverlayVM(currentItem, showFollowIcon)
    }

    PostAuthorOverlay(stableKey, modifier)
}
