/*
 * Picks the avatar ring from a creator's live daily-drop status and draws it as a circular 2 dp
 * border over a box the size of the carousel's images. Collecting the status flow with the
 * lifecycle recomposes the ring whenever the status changes while the screen is at least started.
 */
package com.cyrorio.liketoknowit.compose.dailydropscarousel.dailydropbordercomposable

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.compose.dailydropscarousel.viewmodels.DailyDropsCarouselVM
import models.flows.dailydropflow.SingleCreatorDailyDropsFlow
import models.flows.dailydropflow.enums.DailyDropStatus
import models.flows.video.flows.SingleCreatorVideosFlow

/**
 * The ring drawn over a daily drop avatar: the daily drop gradient while the creator has new posts,
 * grey once they are all seen, and none without posts (or for a flow that is not a daily drop).
 */
@Composable
fun DailyDropBorderComposable(state: DailyDropsCarouselVM, singleFlow: SingleCreatorVideosFlow) {
    // Returning before the flow is collected means a non-daily-drop flow subscribes to nothing and
    // draws nothing.
    val dailyDropsFlow = singleFlow as? SingleCreatorDailyDropsFlow ?: return
    val status by dailyDropsFlow.status.collectAsStateWithLifecycle()
    // A when used as a value must cover every DailyDropStatus, so a new status will not compile
    // until it gets a brush or a return here.
    val brush = when (status) {
        DailyDropStatus.HIGHLIGHTED ->
            Brush.linearGradient(listOf(RunwayColors.app.dailyDropBorderStart, RunwayColors.app.dailyDropBorderEnd))
        DailyDropStatus.GREYED -> SolidColor(Color.LightGray)
        DailyDropStatus.NOPOSTS, DailyDropStatus.NONE -> return
    }
    Box(
        modifier = Modifier
            .size(state.imageSize)
            .border(2.dp, brush, CircleShape)
    )
}
