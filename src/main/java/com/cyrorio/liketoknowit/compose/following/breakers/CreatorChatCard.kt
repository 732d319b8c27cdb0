/*
 * Draws a fixed-width creator card with a round avatar over a single-line name. The whole padded
 * card is the tap target and carries a test tag and tracking attributes.
 */
package com.cyrorio.liketoknowit.compose.following.breakers

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.publishers.model.Publisher

/**
 * A card of the creator chats breaker: the creator's avatar and name; a tap runs [onClick] (which
 * opens that creator's chat).
 */
@Composable
fun CreatorChatCard(publisher: Publisher, onClick: () -> Unit) {
    val profile = publisher.profile
    // Uses displayName when present, else blogName, else an empty string, which then also serves
    // as the content description.
    val name = profile.displayName ?: profile.blogName.orEmpty()
    // Order matters here. The outer 4.dp padding sits outside the 112.dp width, giving a 120.dp
    // slot. clip comes before background and clickable, so the fill and the ripple stay in the
    // rounded shape. The inner 12.dp padding comes after clickable, so taps on the margin still
    // count and 88.dp is left for content.
    Column(
        modifier = Modifier
            .UiTracking(
                testTag = "creator_chat_card",
                contentDescription = name,
                trackingAttrs = mapOf("type" to "Card", "component" to "CreatorChatCard"),
            )
            .padding(horizontal = 4.dp)
            .width(112.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(RunwayColors.baseGrey100)
            .clickable(onClick = onClick)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The grey circle shows until the avatar loads and stays visible if loading fails.
        AsyncImage(
            model = profile.avatarUrl,
            contentDescription = name,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .size(64.dp)
                .clip(CircleShape)
                .background(RunwayColors.baseGrey300)
        )
        Text(
            text = name,
            style = ltkThemeTypography.bodyMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center
        )
    }
}
