package com.cyrorio.liketoknowit.compose.postcard

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.R

/**
 * Renders zero, one, or both PostCard status badges in a row:
 *
 *  1. Pin icon — visible when [pinnedAt] is non-blank AND [pinVisibility] permits it.
 *  2. Storytelling stack icon — visible when media beyond the cover photos is > 1 AND
 *     [storytellingVisibility] permits it.
 *
 * Renders nothing when neither badge should appear (no Row is emitted).
 * Icons are tinted with `Color.White` for legibility on the dim backdrop.
 */
@Composable
fun PostCardBadgeStrip(
    pinnedAt: String?,
    mediaObjectCount: Int,
    modifier: Modifier = Modifier,
    coverPhotoCount: Int = 0,
    pinVisibility: BadgeVisibility = BadgeVisibility.Hidden,
    storytellingVisibility: BadgeVisibility = BadgeVisibility.Visible,
) {
    val showPin = shouldShowPinBadge(pinnedAt, pinVisibility)
    val showStory = shouldShowStorytellingBadge(
        mediaObjectCount = mediaObjectCount,
        storytellingVisibility = storytellingVisibility,
        coverPhotoCount = coverPhotoCount,
    )

    // Returning before the Row means no empty Row is emitted, so callers get no gap or spacing
    // when neither badge applies.
    if (!showPin && !showStory) return

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(BADGE_GAP_DP.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The pin is placed before the storytelling badge, so when both show the pin is always
        // first in the row.
        if (showPin) {
            PostCardBadgeIcon(
                drawableId = R.drawable.ic_post_pinned,
                contentDescription = stringResource(R.string.post_card_badge_pinned),
            )
        }
        if (showStory) {
            PostCardBadgeIcon(
                drawableId = R.drawable.ic_post_storytelling,
                contentDescription = stringResource(R.string.post_card_badge_storytelling),
            )
        }
    }
}

/**
 * Pure decision fn for the pin badge, usable without instantiating any Compose node.
 */
fun shouldShowPinBadge(
    pinnedAt: String?,
    pinVisibility: BadgeVisibility,
): Boolean = !pinnedAt.isNullOrBlank() && pinVisibility.shows()

/**
 * True when more than one media object remains after subtracting cover photos and
 * [storytellingVisibility] permits the badge.
 */
fun shouldShowStorytellingBadge(
    mediaObjectCount: Int,
    storytellingVisibility: BadgeVisibility,
    coverPhotoCount: Int = 0,
): Boolean = (mediaObjectCount - coverPhotoCount) > 1 && storytellingVisibility.shows()

@Composable
private fun PostCardBadgeIcon(
    @DrawableRes drawableId: Int,
    contentDescription: String,
) {
    Box(
        modifier = Modifier
            .size(BADGE_TOTAL_DP.dp)
            .background(
                color = Color.Black.copy(alpha = BADGE_BACKDROP_ALPHA),
                shape = CircleShape,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            painter = painterResource(id = drawableId),
            contentDescription = contentDescription,
            modifier = Modifier.size(BADGE_GLYPH_DP.dp),
            tint = Color.White,
        )
    }
}

/**
 * The glyph is 14dp inside a 22dp circle, leaving 4dp of backdrop on each side.
 */
private const val BADGE_TOTAL_DP = 22
private const val BADGE_GLYPH_DP = 14
private const val BADGE_GAP_DP = 4
/**
 * The backdrop is black at 45% opacity behind the white tint, which keeps the glyph readable over
 * light images.
 */
private const val BADGE_BACKDROP_ALPHA: Float = 0.45f
