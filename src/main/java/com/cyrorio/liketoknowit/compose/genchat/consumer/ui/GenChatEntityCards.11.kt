package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage
import coil.request.ImageRequest

import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonShape
import com.galnerel.runway.components.LTKButtonSize
import com.galnerel.runway.components.LTKButtonStyle
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.discover.model.Product
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper

/**
 * Post thumbnail card showing the LTK hero image.
 *
 * When the LTK has a video media id a 36dp play badge is overlaid at the center.
 * Tapping posts an [LtkSelectedEvent] for the LTK when the device is online.
 */
@Composable
private fun GenChatPostThumbnail(
    publisher: LtkWithPublisher,
    modifier: Modifier = Modifier
) {
    // A null or blank video id both mean no video, so a whitespace-only id shows no badge.
    val hasVideo = !publisher.ltk.videoMediaId.isNullOrBlank()
    // Width fills the parent and height follows the 0.8 width-to-height ratio, so 360dp wide gives
    // 450dp tall. Clipping comes before the background and click, so both keep the rounded
    // corners.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(0.8f)
            .clip(RoundedCornerShape(8.dp))
            .background(Color.LightGray.copy(alpha = 0.2f))
            .clickable {
                // The event is posted only when this check passes. An offline tap is dropped, not
                // queued.
                if (NetworkUtilities.isOnlineOrToast()) {
                    MainBus.sBus.post(LtkSelectedEvent(publisher).apply { alwaysShowSingleLtk = true })
                }
            }
    ) {
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(
                    NetworkImageHelper.getSizedImageUrl(
                        publisher.ltk.heroImage ?: "",
                        360
                    )
                )
                .crossfade(true)
                .build(),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize()
        )
        // Box stacks children in call order, so the badge is drawn after the image and stays on
        // top of it.
        if (hasVideo) {
            Image(
                painter = painterResource(R.drawable.ic_large_video_play),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(36.dp)
            )
        }
    }
}

/**
 * "View Post" button that posts an [LtkSelectedEvent] for the LTK, focused on
 * [product] when one is given, if the device is online.
 */
@Composable
private fun GenChatViewPostButton(
    publisher: LtkWithPublisher,
    modifier: Modifier = Modifier,
    product: com.cyrorio.liketoknowit.discover.model.Product? = null
) {
    LTKButton(
        text = stringResource(R.string.view_post),
        onClick = {
            if (NetworkUtilities.isOnlineOrToast()) {
                // With no product the event names only the LTK.
                val event = if (product != null) LtkSelectedEvent(publisher, product)
                            else LtkSelectedEvent(publisher)
                // The flag is set after either constructor and before posting, so both the product
                // and the plain event carry it when subscribers receive it.
                event.alwaysShowSingleLtk = true
                MainBus.sBus.post(event)
            }
        },
        modifier = modifier.fillMaxWidth(),
        style = LTKButtonStyle.Secondary,
        size = LTKButtonSize.Medium,
        shape = LTKButtonShape.Pill
    )
}
