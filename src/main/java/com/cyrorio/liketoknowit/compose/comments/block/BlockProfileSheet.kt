/*
 * Shows a modal bottom sheet that asks the user to confirm blocking a profile from comments.
 * BlockProfileSheet stacks a title naming the profile, an avatar from BlockAvatar, three
 * disclaimer rows from BlockDisclaimerRow split by dividers, and a Cancel and Block button pair.
 * The sheet keeps no state of its own. Cancel and the sheet's own dismiss request both go to
 * onDismiss, and only the Block button calls onConfirmBlock. Neither callback here hides the
 * sheet, so the caller must stop composing it. The avatar is a network image sized to its pixel
 * size, or a generated icon when there is no usable URL.
 */
package com.cyrorio.liketoknowit.compose.comments.block

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonShape
import com.galnerel.runway.components.LTKButtonSize
import com.galnerel.runway.components.LTKButtonStyle
import com.galnerel.runway.foundations.Borders
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.brands.followedby.GenerateIcon
import com.cyrorio.liketoknowit.compose.brands.followedby.getRandomSaturatedColor
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper

/**
 * Bottom sheet for blocking a user profile from comments.
 *
 * On confirm: onConfirmBlock(). On cancel: onDismiss().
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BlockProfileSheet(
    displayName: String,
    avatarUrl: String?,
    onDismiss: () -> Unit,
    onConfirmBlock: () -> Unit
) {
    // skipPartiallyExpanded = true makes the sheet open straight to full height, with no
    // half-expanded stop.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = Color.White
    ) {
        // imePadding and navigationBarsPadding keep the buttons above the keyboard and the system
        // navigation bar, so they stay tappable.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .imePadding()
                .navigationBarsPadding()
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.height(8.dp))
            // displayName is passed as the format argument of the title string, so the string
            // resource must have a placeholder for it.
            Text(
                text = stringResource(R.string.comments_block_title_fmt, displayName),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 12.dp),
                textAlign = TextAlign.Center,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                color = Color.Black
            )
            BlockAvatar(avatarUrl = avatarUrl, displayName = displayName)
            Spacer(modifier = Modifier.height(16.dp))
            BlockDisclaimerRow(
                painter = painterResource(id = R.drawable.ic_visibility_off_24),
                text = stringResource(R.string.comments_block_disclaimer_visibility)
            )
            // Dividers sit only between the disclaimer rows, never after the last one, so three
            // rows get two dividers.
            HorizontalDivider(color = Borders.weakest)
            BlockDisclaimerRow(
                painter = rememberVectorPainter(Icons.Filled.Notifications),
                text = stringResource(R.string.comments_block_disclaimer_notify)
            )
            HorizontalDivider(color = Borders.weakest)
            BlockDisclaimerRow(
                painter = rememberVectorPainter(Icons.Filled.Warning),
                text = stringResource(R.string.comments_block_disclaimer_undo)
            )
            Spacer(modifier = Modifier.height(24.dp))
            // Each button has weight 1f, so the two split the row width equally after the 12dp
            // gap.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Cancel reuses onDismiss, so tapping it has the same effect as dismissing the
                // sheet any other way.
                LTKButton(
                    text = stringResource(R.string.comments_block_cancel),
                    onClick = onDismiss,
                    modifier = Modifier.weight(1f),
                    style = LTKButtonStyle.Secondary,
                    size = LTKButtonSize.Medium,
                    shape = LTKButtonShape.Pill
                )
                LTKButton(
                    text = stringResource(R.string.comments_block_confirm),
                    onClick = onConfirmBlock,
                    modifier = Modifier.weight(1f),
                    style = LTKButtonStyle.Primary,
                    size = LTKButtonSize.Medium,
                    shape = LTKButtonShape.Pill
                )
            }
            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}

/**
 * Picks the avatar source from avatarUrl. A URL with any non-blank text is loaded from the
 * network, while null, "" or "   " all fall back to the generated icon.
 */
@Composable
private fun BlockAvatar(avatarUrl: String?, displayName: String) {
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        val avatarSize = 72.dp
        if (!avatarUrl.isNullOrBlank()) {
            val context = LocalContext.current
            val density = LocalDensity.current
            // Asks for an image sized to the avatar in pixels rather than dp. At density 3.0, 72dp
            // gives 216px for getSizedImageUrl, and toInt drops any fraction.
            val painter = rememberAsyncImagePainter(
                ImageRequest.Builder(context)
                    .data(NetworkImageHelper.getSizedImageUrl(avatarUrl, with(density) { avatarSize.toPx().toInt() }))
                    .build()
            )
            // The image is decorative, since the name is already in the title. The modifiers clip
            // to a circle before painting the green background and border, so the fill shows while
            // the image loads, and Crop fills the circle without distortion.
            Image(
                painter = painter,
                contentDescription = null,
                modifier = Modifier
                    .size(avatarSize)
                    .clip(CircleShape)
                    .background(com.galnerel.runway.foundations.System.green100, CircleShape)
                    .border(1.dp, com.galnerel.runway.foundations.System.green200, CircleShape),
                contentScale = ContentScale.Crop
            )
        } else {
            // No avatar: show a generated icon on a random colour kept per display name
            val bgColor = remember(displayName) { getRandomSaturatedColor() }
            // remember keeps the colour only while this composable stays composed. Reopening the
            // sheet for the same name can therefore draw a different colour.
            GenerateIcon(
                str = displayName,
                modifier = Modifier
                    .size(avatarSize)
                    .background(bgColor, CircleShape)
                    .clip(CircleShape),
                style = RunwayTypography.heading4
            )
        }
    }
}

/**
 * Draws one icon-and-text disclaimer line, with a 22dp icon and 12dp gap before the text.
 */
@Composable
private fun BlockDisclaimerRow(painter: Painter, text: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The tint recolours the whole painter, so the drawable and the Material vector icons
        // render in the same colour.
        Icon(
            painter = painter,
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = TextColors.strong
        )
        Spacer(modifier = Modifier.width(12.dp))
        // weight(1f) gives the text all the width left after the icon, so long text wraps onto
        // more lines instead of pushing past the row.
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            color = Color.Black,
            fontSize = 14.sp
        )
    }
}
