package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import coil.compose.AsyncImage
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.discover.events.LtkSelectedEvent
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.utilities.MainBus
import com.galnerel.runway.foundations.RunwayColors
import models.PostV3

/**
 * One post of the creator shop's grid: the post's hero image in a square [cellWidth] wide. A tap
 * opens the post in the LTK viewer as seen from the creator shop of [state]'s creator.
 */
@Composable
fun ShowPost(state: CreatorShopVM, post: PostV3, index: Int, cellWidth: Dp) {
    AsyncImage(
        model = post.heroImage,
        contentDescription = post.title,
        contentScale = ContentScale.Crop,
        modifier = Modifier
            .UiTracking(testTag = "img_creator_shop_post", trackingPosition = index)
            .size(cellWidth)
            .background(RunwayColors.baseGreyBlue50)
            .clickable {
                LtkWithPublisher.fromPostV3(post)?.let { ltk ->
                    if (ltk.publisher == null) ltk.publisher = state.creator.value
                    MainBus.sBus.post(
                        LtkSelectedEvent(ltkWithPublisher = ltk, fromCreatorShop = true, sourceIndex = index)
                            .apply { sourcePostV3 = post }
                    )
                }
            },
    )
}
