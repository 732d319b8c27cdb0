/*
 * Draws one tappable creator card for the discover carousels. The avatar loads asynchronously into
 * a cropped circle. The name falls back from display name to blog name, and a follower line
 * appears only for a positive count. A tap either runs the caller's callback or posts a
 * PublisherSelectedEvent on MainBus, so a caller that passes onProfileTapped takes over what a tap
 * does entirely.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.publishers.PublisherSelectedEvent
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.MainBus
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors

/**
 * A creator card of the discover carousels (consumer profile, global search top results): the
 * creator's avatar, name and, when known, follower count. A tap calls [onProfileTapped], or opens
 * the creator's page when none is given. [position] and [requestSource] go to the card's tracking.
 */
@Composable
fun ConsumerProfileDiscoverCreatorCard(
    publisher: Publisher,
    index: Int = 0,
    followerCount: Int = 0,
    position: Int = index,
    onProfileTapped: (() -> Unit)? = null,
    requestSource: String = "",
) {
    val profile = publisher.profile
    // A blank display name counts as missing. For example, displayName " " with blogName "shop"
    // shows "shop", and both null gives an empty name.
    val name = profile.displayName?.takeIf { it.isNotBlank() } ?: profile.blogName.orEmpty()
    // UiTracking is first in the chain, so it is the outermost modifier around the bordered,
    // clickable card. The click lambda checks onProfileTapped at tap time and posts the bus event
    // only when it is null.
    Column(
        modifier = Modifier
            .UiTracking(
                testTag = "card_discover_creator",
                trackingPosition = position,
                trackingAttrs = mapOf("source" to requestSource),
            )
            .width(132.dp)
            .border(1.dp, RunwayColors.baseGreyBlue50, RoundedCornerShape(12.dp))
            .clickable { if (onProfileTapped != null) onProfileTapped() else MainBus.sBus.post(PublisherSelectedEvent(publisher)) }
            .padding(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The grey circular background sits behind the image, so an avatar that is missing or not
        // yet loaded still reads as a circle.
        AsyncImage(
            model = profile.avatarUrl,
            contentDescription = name,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .size(72.dp)
                .clip(CircleShape)
                .background(RunwayColors.baseGreyBlue50, CircleShape),
        )
        // One line with an ellipsis, so a long name never wraps and pushes the follower line down
        // inside the 132 dp card.
        Text(
            text = name,
            style = RunwayTypography.subtitle2,
            color = TextColors.stronger,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center,
        )
        // A zero or negative count, which is also the default, drops the line instead of showing
        // zero followers. The count serves both as the plural selector and as the formatted
        // argument.
        if (followerCount > 0) {
            Text(
                text = pluralStringResource(R.plurals.followers_count, followerCount, followerCount.toString()),
                style = RunwayTypography.body2,
                color = TextColors.weak,
            )
        }
    }
}
