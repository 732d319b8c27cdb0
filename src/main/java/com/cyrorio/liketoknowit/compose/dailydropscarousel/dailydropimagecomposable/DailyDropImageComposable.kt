/*
 * Renders one circular daily-drop avatar for a carousel. It draws either a remote avatar URL or
 * bitmap bytes decoded from the creator flow, and its tap either goes to the carousel's callback
 * or opens the swipeable video feed. The profile, status and imageData flows of
 * SingleCreatorDailyDropsFlow are collected with lifecycle awareness, and decoded bytes go into a
 * remembered bitmap state that the non-brand branch draws. If decoding throws, the catch path
 * either shows a bundled placeholder or points the avatar at the profile image, clears the stored
 * bytes and asks the flow's state to preload avatar data again on the IO scope. Clickability comes
 * from the drop status and border style.
 */
package com.cyrorio.liketoknowit.compose.dailydropscarousel.dailydropimagecomposable

import android.graphics.BitmapFactory

import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import coil.compose.rememberAsyncImagePainter

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.KotlinExtensions.ifTrue
import com.cyrorio.liketoknowit.compose.dailydropscarousel.viewmodels.DailyDropsCarouselVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.compose.video.SvfFeedType
import com.cyrorio.liketoknowit.compose.video.viewmodels.SwipeableVideoFeedVM
import com.cyrorio.liketoknowit.utilities.MainBus

import common.CoroutineScope

import kotlinx.coroutines.launch

import models.VideoAt
import models.flows.dailydropflow.SingleCreatorDailyDropsFlow
import models.flows.dailydropflow.enums.DailyDropBorderStyle
import models.flows.dailydropflow.enums.DailyDropStatus
import models.flows.dailydropflow.viewmodels.SingleCreatorDailyDropsVM
import models.flows.video.flows.SingleCreatorVideosFlow

/**
 * index is this creator's carousel position and also the creatorIndex used when opening the feed.
 * trackingPosition defaults to index but lets callers report a different position to tracking.
 */
@Composable
fun DailyDropImageComposable(
    state: DailyDropsCarouselVM, singleFlow: SingleCreatorVideosFlow, index: Int, trackingPosition: Int = index
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Both are safe casts, so a plain SingleCreatorVideosFlow makes every derived state below
    // null. In that case the composable shows the 1x1 placeholder bitmap and is not clickable.
    val dailyDropsFlow = singleFlow as? SingleCreatorDailyDropsFlow
    val dailyDropsFlowState = singleFlow.state as? SingleCreatorDailyDropsVM
    val profile = dailyDropsFlow?.profile?.collectAsStateWithLifecycle()
    val status = dailyDropsFlow?.status?.collectAsStateWithLifecycle()
    val imageData = dailyDropsFlow?.imageData?.collectAsStateWithLifecycle()
    val borderStyle = dailyDropsFlowState?.borderType

    // The offset runs from 0 to 400 over 1500 ms and restarts each cycle. The brush below is built
    // once inside remember, so it reads the offset's value only at first composition.
    val infiniteTransition = rememberInfiniteTransition("")
    val animatedOffsetX = infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 400f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1500, easing = LinearOutSlowInEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = ""
    )
    // Light grey at alphas 0.6, 0.2 and 0.6 gives a band that fades in the middle. It is painted
    // as the background behind the avatar.
    val colors = remember { listOf(
        Color.LightGray.copy(alpha = 0.6f),
        Color.LightGray.copy(alpha = 0.2f),
        Color.LightGray.copy(alpha = 0.6f),
    ) }
    val brush = remember { Brush.linearGradient(
        colors = colors,
        start = Offset(animatedOffsetX.value - 400f, animatedOffsetX.value - 400f),
        end = Offset(animatedOffsetX.value, animatedOffsetX.value)
    ) }
    // Starting with a 1x1 bitmap means Image always has something to draw before bytes arrive. The
    // bitmap is kept across recompositions and is replaced only when non-empty bytes decode.
    val imageContent = remember { mutableStateOf(ImageBitmap(1, 1)) }
    val gradient = remember { mutableStateOf(brush) }

    // Decoding runs during composition on every recomposition where imageData holds bytes. An
    // empty array, as written by the catch path below, skips decoding and keeps the previous
    // bitmap.
    try {
        imageData?.let { bytes ->
            val data = bytes.value
            if (data != null && data.isNotEmpty()) {
                imageContent.value = state.decodeBitmap(data)
            }
        }
    } catch (e: Exception) {
        profile?.let {
            // If avatarUrl already equals a non-blank profileAvatarUrl, that image has already
            // been tried, so the bundled av_filled drawable is decoded instead. Otherwise the
            // profile image URL is tried first.
            if (it.value.profileAvatarUrl.isNotBlank() && it.value.avatarUrl == it.value.profileAvatarUrl) {
                // Avatar already points at the profile image and still failed: fall back to the placeholder
                imageContent.value = BitmapFactory.decodeResource(
                    LocalContext.current.resources, R.drawable.av_filled
                ).asImageBitmap()
            } else {
                // Brand profiles keep their avatarUrl, because the brand branch loads that URL
                // directly through the async painter.
                if (dailyDropsFlow!!.dailyDrop.collectAsState().value.profileType != "brand") {
                    it.value.avatarUrl = it.value.profileAvatarUrl
                }
                // This launches on a shared IO scope rather than the composition scope, so it is
                // not cancelled when this composable leaves. Clearing the bytes first stops the
                // failing data from being decoded again before preloadAvatarData supplies new
                // data.
                CoroutineScope.ioScope.launch {
                    (singleFlow as SingleCreatorDailyDropsFlow).updateImageData(ByteArray(0))
                    singleFlow.state?.preloadAvatarData(state.api)
                }
            }
        }
    }

    LtkTheme {
        val height = state.imageSize
        // HIGHLIGHTED is always clickable. GREYED is clickable with a MULTIPLE border, or with a
        // SINGLE border only when onDailyDropClick is set. NOPOSTS and NONE need onDailyDropClick,
        // and any other status or a null status gives false.
        val clickable = status?.value?.let {
            when (it) {
                DailyDropStatus.HIGHLIGHTED -> true
                DailyDropStatus.GREYED -> borderStyle == DailyDropBorderStyle.MULTIPLE || (borderStyle == DailyDropBorderStyle.SINGLE && state.onDailyDropClick != null)
                DailyDropStatus.NOPOSTS, DailyDropStatus.NONE -> state.onDailyDropClick != null
                else -> false
            }
        } ?: false
        val profileType = dailyDropsFlow?.dailyDrop?.collectAsState()?.value?.let {
            it.profileType
        }
        // Brand drops are loaded from a URL with Coil and clipped to a circle, while other drops
        // draw the decoded bitmap.
        if (profileType == "brand") {
            Image(
                painter = rememberAsyncImagePainter(profile?.value?.avatarUrl),
                contentDescription = null,
                modifier = Modifier
                    .UiTracking(
                        "dailyDrop_avatar_index_${index}",
                        profile?.value?.displayName ?: "",
                        trackingClass = "Clickable",
                        trackingComponent = "ClickableImage",
                        trackingSection = "DailyDropsCarousel",
                        trackingPosition = trackingPosition
                    )
                    .size(height)
                    .background(brush = gradient.value)
                    .border(
                        width = 3.dp, color = Color.White, shape = CircleShape
                    )
                    .clip(CircleShape)
                    .ifTrue(clickable, Modifier.clickable {
                        // When onDailyDropClick is set it handles the tap and the feed is not
                        // opened. Otherwise the shared flow is moved to video 0 of this creator,
                        // and then a SwipeableVideoFeedVM is posted on MainBus so the feed opens
                        // at that position.
                        state.onDailyDropClick?.invoke(singleFlow) ?: scope.launch {
                            state.allCreatorsState.flow.updateVideoAt(VideoAt(videoIndex = 0, creatorIndex = index))
                            MainBus.sBus.post(SwipeableVideoFeedVM(flow = state.allCreatorsState.flow, feedType = SvfFeedType.HVF, referringComponent = "home-feed-daily-drops", parentPage = "home-feed"))
                        }
                    })
            )
        } else {
            Image(
                bitmap = imageContent.value,
                contentDescription = null,
                modifier = Modifier
                    .UiTracking(
                        "dailyDrop_avatar_index_${index}",
                        profile?.value?.displayName ?: "",
                        trackingClass = "Clickable",
                        trackingComponent = "ClickableImage",
                        trackingSection = "DailyDropsCarousel",
                        trackingPosition = trackingPosition
                    )
                    .size(height)
                    .background(brush = gradient.value)
                    .border(width = 3.dp, color = Color.White, shape = CircleShape)
                    .ifTrue(clickable, Modifier.clickable {
                        // Tap handling matches the brand branch: a set callback takes precedence.
                        // Otherwise the video position is updated before the feed event is posted,
                        // so the feed opens on this creator's first video.
                        state.onDailyDropClick?.invoke(singleFlow) ?: scope.launch {
                            state.allCreatorsState.flow.updateVideoAt(
                                VideoAt(
                                    creatorIndex = index, videoIndex = 0
                                )
                            )
                            MainBus.sBus.post(
                                SwipeableVideoFeedVM(
                                    flow = state.allCreatorsState.flow,
                                    feedType = SvfFeedType.HVF,
                                    referringComponent = "home-feed-daily-drops",
                                    parentPage = "home-feed"
                                )
                            )
                        }
                    })
            )
        }
    }
}
