/*
 * Draws one circular item of the daily drops carousel: a fixed-width column holding a clipped
 * circular box, where the image and its border are layered, with the creator's display name
 * optionally shown beneath it. The profile is read only from daily-drop flows and feeds both the
 * tracking attributes and the name text, so other flow types show and report an empty name.
 */
package com.cyrorio.liketoknowit.compose.dailydropscarousel.dailydropitemcomposable

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.cyrorio.liketoknowit.compose.dailydropscarousel.dailydropbordercomposable.DailyDropBorderComposable
import com.cyrorio.liketoknowit.compose.dailydropscarousel.dailydropdisplaynamecomposable.DailyDropDisplayNameComposable
import com.cyrorio.liketoknowit.compose.dailydropscarousel.dailydropimagecomposable.DailyDropImageComposable
import com.cyrorio.liketoknowit.compose.dailydropscarousel.viewmodels.DailyDropsCarouselVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

import models.flows.dailydropflow.SingleCreatorDailyDropsFlow
import models.flows.video.flows.SingleCreatorVideosFlow

/**
 * trackingPosition defaults to index, so the tracked position matches the dailyDrop_index_ suffix
 * unless a caller passes another slot; for example, index 2 with trackingPosition 5 reports
 * componentName dailyDrop_index_2 and position 5.
 */
@Composable
fun DailyDropItemComposable(
    state: DailyDropsCarouselVM,
    singleFlow: SingleCreatorVideosFlow,
    index: Int,
    showDisplayName: Boolean = true, // Parameter for showing/hiding display name
    trackingPosition: Int = index
) {
    val interactionSource = remember { MutableInteractionSource() }
    // The safe cast yields null for any other flow type; otherwise the profile is collected only
    // while the lifecycle is at least started, and each emission recomposes the item.
    val profile =
        (singleFlow as? SingleCreatorDailyDropsFlow)?.profile?.collectAsStateWithLifecycle()
    LtkTheme {
        // Width is applied before padding, so the 5.dp on each side comes out of it: with an
        // imageSize of 80.dp the column is 89.dp wide and its content is 79.dp.
        Column(
            modifier = Modifier
                .width(state.imageSize + 9.dp)
                .background(Color.Transparent)
                .wrapContentHeight()
                .padding(start = 5.dp, end = 5.dp, top = 0.dp, bottom = 0.dp)
                .clickable(indication = null, interactionSource = interactionSource) {},
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // This Box holds both the image/thumbnail and the border
            Box(
                modifier = Modifier
                    .clickable(indication = null, interactionSource = interactionSource) {}
                    .UiTracking(
                        testTag = "Avatar",
                        trackingAttrs = mapOf("destination" to "ltk-avatar", "target" to "DailyDropsCarousel", "componentName" to "${"dailyDrop_index_" + index}", "componentDataName" to "${profile?.value?.displayName ?: ""}", "position" to "${trackingPosition}")
                    )
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 5.dp)
                    .background(Color.Transparent)
                    .border(0.dp, Color.Transparent, CircleShape)
                    .clip(CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // Box stacks its children in call order, so the border is drawn over the image,
                // and both are centred and clipped to the circle.
                DailyDropImageComposable(state, singleFlow, index, trackingPosition)
                DailyDropBorderComposable(state, singleFlow)
            }
            if (showDisplayName) {
                // An empty string is shown when there is no profile or its displayName is null.
                DailyDropDisplayNameComposable(profile?.value?.displayName ?: "")
            }
        }
    }
}
