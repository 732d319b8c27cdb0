/*
 * Draws a header row with a bold title on the left and, on the right, a tappable 54dp slot where a
 * creator card icon with a red dot badge sits under the current creator's round avatar. The caller
 * passes in the avatar's size, alpha and offset and the badge's radius and alpha, and this code
 * only applies those values. The avatar URL is read from the profile at state.currentIndex and
 * sized to the avatar's pixel width before Coil loads it. A tap anywhere in the slot calls
 * state.onCreatorCardIconClicked.
 */
package com.cyrorio.liketoknowit.compose.matchmaking

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.System
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.matchmaking.viewmodels.DiscoverCreatorDataVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.boldFontFamily
import com.cyrorio.liketoknowit.compose.theme.defaultTitleSize
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper

@Composable
fun DiscoverCreatorTopBarComposable(
    state: DiscoverCreatorDataVM,
    profileImageOffsetX: Dp,
    profileImageOffsetY: Dp,
    profileImageSize: Dp,
    profileImageAlpha: Float,
    badgeSize: Dp,
    badgeAlpha: Float) {
    // Every composable here wraps its content in LtkTheme, so ltkThemeTypography and the theme
    // values resolve the same way when a piece is used alone.
    LtkTheme {
        Row(
            modifier = Modifier.fillMaxWidth().padding(end = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                modifier = Modifier.UiTracking("lbl_discover_creators_text").padding(17.dp),
                text = stringResource(R.string.discover_creators),
                style = ltkThemeTypography.bodyMedium.mergeFontFamily(boldFontFamily).mergeFontSize(defaultTitleSize)
            )
            // The weighted spacer takes all leftover width, which pushes the icon slot to the
            // row's end, 16dp in from the edge because of the row's end padding.
            Spacer(modifier = Modifier.weight(1f))
            // The click is on this fixed 54dp box rather than on the icon or avatar, so the tap
            // area stays the same while the caller shrinks, fades or moves either child.
            Box(
                modifier = Modifier
                    .width(54.dp)
                    .height(54.dp)
                    .clickable { state.onCreatorCardIconClicked() }
            ) {
                IconWithBadge(
                    modifier = Modifier.align(Alignment.Center),
                    badgeSize = badgeSize,
                    badgeAlpha = badgeAlpha
                )
                // Box children draw in order, so the avatar is painted over the icon; with both
                // centered and no offset, a 32dp avatar hides the 32dp icon.
                ProfileImage(
                    modifier = Modifier.align(Alignment.Center),
                    state = state,
                    size = profileImageSize,
                    alpha = profileImageAlpha,
                    offsetX = profileImageOffsetX,
                    offsetY = profileImageOffsetY
                )
            }
        }
    }
}

@Composable
fun IconWithBadge(
    modifier: Modifier,
    badgeSize: Dp = 6.dp,
    badgeAlpha: Float = 1f
) {
    LtkTheme {
        Box(
            modifier = modifier.width(46.dp).height(46.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Main Icon
            Image(
                painter = painterResource(id = R.drawable.creator_card_icon),
                contentDescription = "creator_card_icon",
                modifier = Modifier.UiTracking("img_creator_card_icon").width(32.dp).height(32.dp).align(Alignment.Center)
            )

            // Badge
            Canvas(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(24.dp)
                    .alpha(badgeAlpha)
            ) {
                // badgeSize is a radius, not a diameter: the 6dp default draws a 12dp dot centered
                // in the 24dp canvas. A radius above 12dp spills past the canvas bounds, since
                // Canvas does not clip.
                drawCircle(
                    color = System.red500,
                    radius = badgeSize.toPx()
                )
            }
        }
    }
}

@Composable
fun ProfileImage(modifier: Modifier, state: DiscoverCreatorDataVM, size: Dp = 32.dp, alpha: Float = 1f, offsetX: Dp = 0.dp, offsetY: Dp = 0.dp) {
    LtkTheme {
        // currentIndex and data are keys, so an unchanged creator reuses the last URL across
        // recompositions.
        val imageUrl = remember(state.currentIndex.value, state.data.value) {
            // The URL is recomputed whenever currentIndex or the loaded profiles change, so the
            // image follows the current creator. An index at or past the profile count
            // (including an empty or null list, which counts as size 0) yields an empty URL
            // instead of an out-of-bounds get.
            if (state.currentIndex.value >= (state.data.value?.profiles?.size ?: 0)) return@remember ""
            // This can still be null when the profile's avatarUrl is null, which the `imageUrl ?:
            // ""` below turns into an empty string.
            state.data.value?.profiles?.get(state.currentIndex.value)?.avatarUrl
        }
        // The first alpha applies the caller's fade to the whole image, border included. The
        // offset moves only the drawn content, not the layout slot, and the clip keeps the cropped
        // photo and border inside the circle.
        Image(
            modifier = Modifier.UiTracking("img_image_url").size(size).alpha(alpha).offset(x = offsetX, y = offsetY).clip(CircleShape).alpha(1f).border(width = 2.dp, color = RunwayColors.baseWhite, shape = CircleShape),
            painter = rememberAsyncImagePainter(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(
                        NetworkImageHelper.getSizedImageUrl(
                            imageUrl ?: "",
                            with(LocalDensity.current) { size.toPx() }.toInt()
                        )
                    )
                    .build()
            ),
            contentScale = ContentScale.Crop,
            contentDescription = "creator thumbnail"
        )
    }
}
