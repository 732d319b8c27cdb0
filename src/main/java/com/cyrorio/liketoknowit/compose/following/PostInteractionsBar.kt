package com.cyrorio.liketoknowit.compose.following

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material3.Text

import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/**
 * Interactions bar for a post.
 * Shows like (heart + count), comment (bubble + count), share (if provided) and bookmark.
 */
@Composable
fun PostInteractionsBar(
    isLiked: Boolean,
    likeCount: Int?,
    commentCount: Int?,
    onLikeClick: () -> Unit,
    onCommentClick: () -> Unit,
    onShareClick: (() -> Unit)? = null,
    onBookmarkClick: () -> Unit,
    isBookmarked: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // fillMaxWidth gives the weighted spacer the leftover width, which keeps the bookmark at the
    // right edge.
    Row(
        modifier = modifier
            .UiTracking(
                testTag = "post_interactions_bar",
                trackingAttrs = mapOf("componentType" to "InteractionsBar", "componentName" to "PostInteractionsBar", "screenName" to "FollowingScreen"),
            )
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Like button — heart filled when liked, empty when not
        // Small icon (22dp)
        InteractionButton(
            iconRes = if (isLiked) R.drawable.ic_heart_filled_like_vector
            else R.drawable.ic_heart_empty_like_vector,
            contentDescription = if (isLiked) "Unlike" else "Like",
            count = likeCount,
            onClick = onLikeClick,
            testTag = "btn_like",
            iconSize = 22.dp,
            // When not liked, the heart shares the secondary text token with its count;
            // when liked, the filled heart keeps its own colors.
            tint = if (isLiked) null else ColorFilter.tint(TextColors.weak),
        )

        // Comment button — bubble with text-lines when comments exist, outline when empty
        // Both comment glyphs share TextColors.weak, like the like button.
        InteractionButton(
            iconRes = if (commentCount != null && commentCount > 0)
                R.drawable.ic_comment_bubble_lines_themed_vector
            else
                R.drawable.ic_comment_bubble_outline_themed_vector,
            contentDescription = "Comment",
            count = commentCount,
            onClick = onCommentClick,
            testTag = "btn_comment",
            tint = ColorFilter.tint(TextColors.weak),
        )

        // Share button (optional — only shows when callback provided)
        if (onShareClick != null) {
            // Share never shows a count and uses a smaller 20dp icon.
            InteractionButton(
                iconRes = R.drawable.ic_share_vector,
                contentDescription = "Share",
                count = null,
                onClick = onShareClick,
                testTag = "btn_share",
                iconSize = 20.dp,
                tint = ColorFilter.tint(TextColors.weak),
            )
        }

        // Flexible spacer pushes bookmark to the right edge
        Spacer(modifier = Modifier.weight(1f))

        // Bookmark button — light outline icon when not bookmarked
        val bookmarkIcon = if (isBookmarked) R.drawable.ic_bookmark_solid_vector
        else R.drawable.ic_bookmark_light_vector
        // As with the like button, the description names the action a tap will perform, not the
        // current state.
        val bookmarkDesc = if (isBookmarked) "Remove bookmark" else "Bookmark"
        // The bookmark is not wrapped in InteractionButton, so its tap target is exactly the 24dp
        // icon with no padding and never shows a count.
        Image(
            painter = painterResource(bookmarkIcon),
            contentDescription = bookmarkDesc,
            // Unfilled bookmark uses TextColors.weak; the bookmarked state keeps the
            // standard icon colors.
            modifier = Modifier
                .UiTracking("btn_bookmark")
                .size(24.dp)
                .clickable { onBookmarkClick() },
            colorFilter = if (isBookmarked) null else ColorFilter.tint(TextColors.weak),
        )
    }
}

/**
 * Single interaction button: icon + optional count text.
 * Tappable area includes both the icon and the count for easy targeting.
 */
@Composable
private fun InteractionButton(
    iconRes: Int,
    contentDescription: String,
    count: Int?,
    onClick: () -> Unit,
    testTag: String,
    iconSize: Dp = 24.dp,
    tint: ColorFilter? = null,
) {
    // Clickable sits outside the end padding, so the 16dp gap after each button is also tappable.
    Row(
        modifier = Modifier
            .UiTracking(testTag)
            .clickable(onClick = onClick)
            // 16dp gap to the next icon
            .padding(end = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null tint leaves the drawable's own colors untouched.
        Image(
            painter = painterResource(iconRes),
            contentDescription = contentDescription,
            modifier = Modifier.size(iconSize),
            colorFilter = tint,
        )
        // Show count text only when count is positive (avoids "0" clutter)
        if (count != null && count > 0) {
            // Null, zero and negative counts all hide the text, so the button shrinks to the icon
            // alone and the icons after it shift left.
            Text(
                text = formatCount(count),
                color = TextColors.weak,
                fontSize = 13.sp,
            )
        }
    }
}

/** Formats engagement counts with K/M suffixes. */
private fun formatCount(count: Int): String = when {
    // The millions branch must come first, or 2_000_000 would read "2000K". Integer division
    // truncates with no decimal or rounding, so 1_999_999 shows "1M".
    count >= 1_000_000 -> "${count / 1_000_000}M"
    // Truncates too: 1_999 shows "1K" and 999_999 shows "999K".
    count >= 1_000 -> "${count / 1_000}K"
    else -> count.toString()
}
