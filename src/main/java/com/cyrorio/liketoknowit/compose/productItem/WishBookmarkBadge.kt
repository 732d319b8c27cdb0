/*
 * Draws a round, white, bordered bookmark badge whose icon shows filled when saved and empty
 * otherwise, and sizes it from a thumbnail width. The overlay variant gets its diameter from
 * wishBookmarkBadgeDiameter, pins the badge to the bottom-end corner of the enclosing Box and
 * passes every click, label and tag argument on to the base badge.
 */
package com.cyrorio.liketoknowit.compose.productItem

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.WishIcons
import com.cyrorio.liketoknowit.compose.gestures.scrollFriendlyClickable

import kotlin.ranges.coerceIn

/**
 * Example: a 120.dp thumbnail gives 30.dp, 80.dp gives 20.dp raised to 28.dp, and 200.dp gives
 * 50.dp cut to 44.dp.
 */
private const val BADGE_RATIO = 0.25f
/**
 * The icon is half the badge diameter, so a 28.dp badge draws a 14.dp icon.
 */
private const val GLYPH_RATIO = 0.5f
/**
 * The minimum must not exceed MAX_BADGE_DIAMETER, or coerceIn throws IllegalArgumentException.
 */
private val MIN_BADGE_DIAMETER = 28.dp
private val MAX_BADGE_DIAMETER = 44.dp

/** Badge diameter as a fraction of the thumbnail width, clamped to a fixed range. */
fun wishBookmarkBadgeDiameter(thumbnailWidth: Dp): Dp =
    (thumbnailWidth * BADGE_RATIO).coerceIn(MIN_BADGE_DIAMETER, MAX_BADGE_DIAMETER)

@Composable
fun WishBookmarkBadge(
    diameter: Dp,
    isSaved: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    onLongClickLabel: String? = null,
    contentDescription: String? = null,
    testTag: String? = null,
) {
    // Clip comes before background so the white fill is circular; the border gets its own
    // CircleShape because border does not follow the clip.
    Box(
        modifier = modifier
            .size(diameter)
            .clip(CircleShape)
            .background(RunwayColors.baseWhite)
            .border(BorderStroke(1.dp, RunwayColors.baseGreyBlue100), CircleShape)
            .let { if (testTag != null) it.testTag(testTag) else it }
            .scrollFriendlyClickable(onClick = onClick, onLongClick = onLongClick, onLongClickLabel = onLongClickLabel),
        contentAlignment = Alignment.Center,
    ) {
        // When contentDescription is null, the same favorite string is used whether or not the
        // item is saved.
        Image(
            painter = painterResource(if (isSaved) WishIcons.filled else WishIcons.empty),
            contentDescription = contentDescription ?: stringResource(R.string.favorite),
            modifier = Modifier.size(diameter * GLYPH_RATIO),
        )
    }
}

/**
 * The BoxScope receiver is what makes align available, so the caller must place this inside a Box.
 */
@Composable
fun BoxScope.WishBookmarkBadgeOverlay(
    thumbnailWidth: Dp,
    isSaved: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    onLongClickLabel: String? = null,
    contentDescription: String? = null,
    testTag: String? = null,
) {
    // Align is added after the caller's modifier, so the caller cannot replace the bottom-end
    // placement.
    WishBookmarkBadge(
        diameter = wishBookmarkBadgeDiameter(thumbnailWidth),
        isSaved = isSaved,
        onClick = onClick,
        onLongClick = onLongClick,
        onLongClickLabel = onLongClickLabel,
        contentDescription = contentDescription,
        testTag = testTag,
        modifier = modifier.align(Alignment.BottomEnd),
    )
}
