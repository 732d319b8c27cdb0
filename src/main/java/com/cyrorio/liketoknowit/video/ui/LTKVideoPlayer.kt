/*
 * Shows a video surface in Compose by hosting a remembered TextureView inside an
 * AspectRatioFrameLayout and wiring it to the view model's ExoPlayer. The on-screen region is
 * computed from window coordinates on every global positioning callback and again at timed
 * rechecks, and each change is reported to the view model. That region, combined with the view
 * model's playerVisibility flow, gates a one-time monitor attach. A playerReady flag, set by the
 * first rendered frame, a warm-player shortcut or a timeout fallback, controls the video's alpha
 * and the thumbnail overlay. applyInitialTransform either center-crops the texture or resets it,
 * and skips work when its key has not changed.
 */
package com.cyrorio.liketoknowit.video.ui

import android.graphics.Matrix
import android.view.TextureView
import android.view.ViewGroup
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onLayoutRectChanged
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.media3.ui.AspectRatioFrameLayout
import coil.compose.AsyncImage
import com.cyrorio.liketoknowit.appeventtracking.Eventing
import com.cyrorio.liketoknowit.appeventtracking.modifiers.onImpressionChange
import com.cyrorio.liketoknowit.compose.fullscreenvideo.handleTapBasedOnScreenDivision
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.video.VideoPositionSync
import com.cyrorio.liketoknowit.video.viewmodels.LTKVideoPlayerVM
import kotlinx.coroutines.delay
import timber.log.Timber
import java.util.UUID

/**
 * Upper bound on waiting for onRenderedFirstFrame before the fallback effect checks the player
 * state itself.
 */
private const val PLAYER_READY_TIMEOUT_MS = 1500L
/**
 * Minimum fraction of the player's height, and separately of its width, that must lie on screen
 * for the player to count as in the visible region.
 */
private const val VISIBILITY_THRESHOLD = 0.4f
/**
 * Short wait before marking an already prepared player ready, so the surface has a frame to show
 * when its alpha becomes 1.
 */
private const val WARM_PLAYER_READY_DELAY_MS = 50L
/**
 * Offsets measured from the effect start, not gaps between checks; the loop turns them into waits
 * of 150 ms and then 250 ms.
 */
private val VISIBILITY_SETTLE_RECHECK_DELAYS_MS = longArrayOf(150L, 400L)

/**
 * Composable that displays a video player with gesture controls, visibility tracking, and impression processing.
 * Uses AspectRatioFrameLayout to handle video aspect ratio correctly.
 */
@Composable
fun LTKVideoPlayer(
    state: LTKVideoPlayerVM,
    playerWidthDp: Dp,
    playerHeightDp: Dp,
    isPlayerVisible: Boolean = true,
    bleedToEdges: Boolean = false,
    nativeVideoWidth: Int = 0,
    nativeVideoHeight: Int = 0,
    initialTransformUri: String? = null,
    thumbnailUrl: String? = null
) {
    val context = LocalContext.current
    val owner = LocalLifecycleOwner.current
    val windowInfo = LocalWindowInfo.current
    val screenHeight = windowInfo.containerSize.height.toFloat()
    val screenWidth = windowInfo.containerSize.width.toFloat()

    // These are read inside the recheck coroutine, which restarts only on player or URI change, so
    // they give it the current window size rather than the size captured at launch.
    val latestScreenHeight = rememberUpdatedState(screenHeight)
    val latestScreenWidth = rememberUpdatedState(screenWidth)
    // Holds the last region result; both update paths compare against it so
    // onInVisibleRegionChanged is called only when the result flips.
    val isInVisibleRegion = remember { mutableStateOf(false) }
    // Saved by onGloballyPositioned so the timed rechecks can recompute the region without waiting
    // for another layout callback.
    val latestLayoutCoordinates = remember { mutableStateOf<LayoutCoordinates?>(null) }
    // Both views are remembered so the same layout and TextureView survive recomposition; the
    // player is bound to this exact TextureView and later cleared from it.
    val layout = remember { AspectRatioFrameLayout(context) }
    val view = remember { TextureView(context) }
    val isPlayerVisibleState = state.playerVisibility.collectAsStateWithLifecycle()

    // Sync visibility with VM
    LaunchedEffect(isPlayerVisible) {
        state.onPlayerVisibilityChanged(isPlayerVisible)
    }

    val exoPlayer = state.exoPlayer
    LaunchedEffect(exoPlayer, initialTransformUri) {
        // With the delays 150 and 400, index 0 waits 150 ms and index 1 waits 400 - 150 = 250 ms,
        // so the checks land 150 ms and 400 ms after the player or the transform URI changes.
        for ((index, delayMs) in VISIBILITY_SETTLE_RECHECK_DELAYS_MS.withIndex()) {
            val previousDelay = if (index == 0) 0L else VISIBILITY_SETTLE_RECHECK_DELAYS_MS[index - 1]
            val additionalDelayMs = (delayMs - previousDelay).coerceAtLeast(0L)
            if (additionalDelayMs > 0L) {
                delay(additionalDelayMs)
            }
            // Skips a check if no layout has happened yet or the node is detached, and moves on to
            // the next delay.
            val layoutCoordinates = latestLayoutCoordinates.value ?: continue
            if (!layoutCoordinates.isAttached) continue
            val newIsInVisibleRegion = isPlayerInVisibleRegion(
                layoutCoordinates.positionInWindow().y,
                layoutCoordinates.positionInWindow().x,
                layoutCoordinates.size.width.toFloat(),
                layoutCoordinates.size.height.toFloat(),
                latestScreenWidth.value,
                latestScreenHeight.value
            )
            if (isInVisibleRegion.value != newIsInVisibleRegion) {
                isInVisibleRegion.value = newIsInVisibleRegion
                state.onInVisibleRegionChanged(newIsInVisibleRegion)
            }
        }
    }

    // Starts true and is cleared by the first attach; because it is remembered, the attach block
    // below runs at most once for this composable's lifetime.
    val muxPending = remember { mutableStateOf(true) }
    // Recomputed on every recomposition: the player must be visible according to the view model,
    // inside the visible region, and still pending.
    val canAttachMux = rememberUpdatedState(
        isPlayerVisibleState.value && isInVisibleRegion.value && muxPending.value
    )
    // Remembered random id that pairs startMediaEventing with endMediaEventing for this
    // composable.
    val mediaEventingId = remember { UUID.randomUUID().toString() }

    val playerReady = remember { mutableStateOf(false) }
    // Last skip details that were logged, so the same skip is not logged again on every view
    // update.
    val initialTransformSkipLog = remember { mutableStateOf<InitialTransformSkipLogKey?>(null) }
    // Last transform that was applied; a matching key makes applyInitialTransform return without
    // touching the view.
    val initialTransformApplyKey = remember { mutableStateOf<InitialTransformApplyKey?>(null) }

    // Listen for onRenderedFirstFrame from the player
    DisposableEffect(exoPlayer) {
        // Marks the player ready on its first rendered frame; this is the normal path that hides
        // the thumbnail.
        val listener = object : androidx.media3.common.Player.Listener {
            override fun onRenderedFirstFrame() {
                playerReady.value = true
            }
        }
        // With a null player nothing is registered, and readiness then relies on the other two
        // effects.
        exoPlayer?.addListener(listener)
        onDispose {
            exoPlayer?.removeListener(listener)
        }
    }

    // If the player already has video dimensions or is already playing when this composable
    // enters composition, mark it ready after a brief frame-flush delay instead of waiting
    // for the timeout.
    LaunchedEffect(exoPlayer, initialTransformUri) {
        // Shares its keys with the fallback effect below, which resets playerReady to false as
        // soon as it starts, so this effect sets it to true only after that reset and after the 50
        // ms delay.
        val videoSize = state.exoPlayer?.videoSize
        val hasDimensions = videoSize != null && videoSize.width > 0 && videoSize.height > 0
        // Playing is only checked when the player has no usable dimensions, because a player with
        // dimensions already qualifies.
        val isAlreadyPlaying = !hasDimensions && (state.exoPlayer?.isPlaying == true)
        if (hasDimensions || isAlreadyPlaying) {
            delay(WARM_PLAYER_READY_DELAY_MS)
            playerReady.value = true
        }
    }

    // Fallback: if onRenderedFirstFrame hasn't fired within the timeout, reveal the player once it
    // has video dimensions or is playing. Reset on player / source change so the overlay covers the
    // new item until its first frame (or the fallback) fires.
    LaunchedEffect(exoPlayer, initialTransformUri) {
        // Resets readiness on every player or URI change, so the overlay covers the new item until
        // one of the reveal paths fires.
        playerReady.value = false
        delay(PLAYER_READY_TIMEOUT_MS)
        val size = state.exoPlayer?.videoSize
        val hasVideoDimensions = size != null && size.width > 0 && size.height > 0
        // If the player is neither playing nor sized after the timeout, playerReady stays false
        // until onRenderedFirstFrame arrives.
        if (!hasVideoDimensions && state.exoPlayer?.isPlaying == true) {
            playerReady.value = true
        } else if (hasVideoDimensions) {
            // If we have video dimensions, we can reveal the player.
            playerReady.value = true
        }
    }

    // Add player listener
    DisposableEffect(exoPlayer, view) {
        // The view model builds this listener around the TextureView, so it is re-registered
        // whenever the player or the view changes.
        val listener = state.createPlayerListener(view)
        exoPlayer?.addListener(listener)

        onDispose {
            exoPlayer?.removeListener(listener)
        }
    }

    // Attach Mux monitor when first becoming eligible to show — only once.
    // Also fires onFirstVideoOfPlayListPlayed at the same point.
    if (canAttachMux.value) {
        state.attachMuxMonitor(context)
        muxPending.value = false
        state.onFirstVideoOfPlayListPlayed?.invoke()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            // Transparent behind a thumbnail; otherwise black when bleeding to edges, white elsewhere.
            .background(when {
                // With a thumbnail the background stays clear, so only the thumbnail shows until
                // the video is revealed.
                thumbnailUrl != null -> Color.Transparent
                bleedToEdges -> Color.Black
                else -> Color.White
            })
            .clipToBounds()
            // Consume taps on the player surface.
            .clickable(onClick = {})
            .onGloballyPositioned { coordinates: LayoutCoordinates ->
                latestLayoutCoordinates.value = coordinates
                // Uses the screen size captured in this composition, while the timed rechecks read
                // the latest remembered size.
                val newIsInVisibleRegion = isPlayerInVisibleRegion(
                    coordinates.positionInWindow().y,
                    coordinates.positionInWindow().x,
                    coordinates.size.width.toFloat(),
                    coordinates.size.height.toFloat(),
                    screenWidth,
                    screenHeight
                )
                if (isInVisibleRegion.value != newIsInVisibleRegion) {
                    isInVisibleRegion.value = newIsInVisibleRegion
                    state.onInVisibleRegionChanged(newIsInVisibleRegion)
                }
            }
            .then(if (state.processImpressions) {
                Modifier.onLayoutRectChanged(100) { relativeLayoutBounds ->
                    onImpressionChange(state, relativeLayoutBounds, owner)
                }
            } else {
                // An empty Modifier keeps the chain unchanged when impressions are off.
                Modifier
            })
    ) {
        // Video player — invisible until the player is ready so the background shows through.
        AndroidView(
            factory = {
                layout.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                layout.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                state.exoPlayer?.setVideoTextureView(view)
                layout.addView(view)
                applyInitialTransform(
                    state, initialTransformUri, nativeVideoWidth, nativeVideoHeight,
                    view, initialTransformApplyKey, initialTransformSkipLog
                )
                layout
            },
            modifier = Modifier
                .UiTracking("video-player", trackingClass = "Clickable", trackingComponent = "VideoPlayer")
                .fillMaxSize()
                .graphicsLayer { alpha = if (playerReady.value) 1f else 0f }
                .then(if (bleedToEdges) Modifier else Modifier
                    .padding(4.dp)
                    .clip(RoundedCornerShape(8.dp)))
                .then(when {
                    // When both flags are set, the left and right tap split takes precedence over
                    // tap-to-pause.
                    state.enableLeftAndRightTap -> Modifier.handleTapBasedOnScreenDivision(
                        screenWidthInPx = screenWidth,
                        onLeftTap = { state.onLeftTap() },
                        onRightTap = { state.onRightTap() }
                    )
                    // Tap-to-pause applies only when left and right taps are disabled.
                    state.enableTapToPause -> Modifier.clickable { state.playOrPause() }
                    else -> Modifier
                }),
            update = {
                applyInitialTransform(
                    state, initialTransformUri, nativeVideoWidth, nativeVideoHeight,
                    view, initialTransformApplyKey, initialTransformSkipLog
                )
            }
        )

        // Thumbnail overlay — fades out once the player is ready.
        // Without a thumbnail, non-bleed surfaces show a white placeholder and
        // bleed-to-edges surfaces show nothing.
        AnimatedVisibility(
            visible = !playerReady.value,
            exit = fadeOut()
        ) {
            // The thumbnail is cropped to fill the box and fades out when playerReady becomes
            // true.
            if (thumbnailUrl != null) {
                AsyncImage(
                    model = thumbnailUrl,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else if (!bleedToEdges) {
                // The white placeholder mirrors the white background used for non-bleed surfaces
                // without a thumbnail.
                Box(modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White))
            }
        }
    }

    // Media eventing lifecycle management
    DisposableEffect(exoPlayer, owner, mediaEventingId) {
        // Binds the player to the view again whenever the player, lifecycle owner or eventing id
        // changes, since the factory binds it only once.
        exoPlayer?.setVideoTextureView(view)
        // Replays the current visibility and region to the view model, because onDispose of the
        // previous run reported both as false.
        state.onPlayerVisibilityChanged(isPlayerVisible)
        if (isInVisibleRegion.value) state.onInVisibleRegionChanged(true)
        exoPlayer?.let { Eventing.startMediaEventing(mediaEventingId, it, owner) }
        onDispose {
            // Save playback position when leaving a bleed-to-edges view.
            if (bleedToEdges) {
                // Nothing is saved when there is no media URI or the position is 0.
                val uri = exoPlayer?.currentMediaItem?.localConfiguration?.uri?.toString().orEmpty()
                val positionMs = exoPlayer?.currentPosition ?: 0L
                if (uri.isNotEmpty() && positionMs > 0L) {
                    VideoPositionSync.save(uri, positionMs)
                }
            }
            Eventing.endMediaEventing(mediaEventingId)
            // Reports the player as hidden and out of region, then detaches the surface so the
            // player no longer renders into this view.
            state.onPlayerVisibilityChanged(false)
            state.onInVisibleRegionChanged(false)  // Ensure cleanup on dispose
            exoPlayer?.clearVideoTextureView(view)
        }
    }
}

/**
 * Called from both the AndroidView factory and its update block. It resolves the intended URI and
 * asks selectInitialTransformDecision whether to crop. It applies the crop only when the key of
 * size, view size and URIs differs from the last one applied.
 */
private fun applyInitialTransform(
    vm: LTKVideoPlayerVM,
    initialTransformUri: String?,
    nativeVideoWidth: Int,
    nativeVideoHeight: Int,
    view: TextureView,
    applyKey: MutableState<InitialTransformApplyKey?>,
    skipLog: MutableState<InitialTransformSkipLogKey?>
) {
    // An out-of-range currentIndex or a playlist item without a local configuration yields null
    // here.
    val currentMediaUri = vm.mediaItems.getOrNull(vm.currentIndex)?.localConfiguration?.uri?.toString()
    val firstMediaUri = vm.mediaItems.firstOrNull()?.localConfiguration?.uri?.toString()
    val intendedUri = selectInitialTransformUri(initialTransformUri, currentMediaUri, firstMediaUri)
    val player = vm.exoPlayer
    val decision = selectInitialTransformDecision(
        exoPlayerVideoSize = player?.videoSize,
        exoPlayerCurrentUri = player?.currentMediaItem?.localConfiguration?.uri?.toString(),
        intendedUri = intendedUri,
        nativeVideoWidth = nativeVideoWidth,
        nativeVideoHeight = nativeVideoHeight
    )
    when (decision) {
        is InitialTransformDecision.Apply -> {
            val nextApplyKey = InitialTransformApplyKey(
                width = decision.width,
                height = decision.height,
                viewWidth = view.width,
                viewHeight = view.height,
                intendedUri = intendedUri.orEmpty(),
                playerUri = player?.currentMediaItem?.localConfiguration?.uri?.toString().orEmpty()
            )
            // If the same dimensions, view size and URIs were already applied, the matrix is left
            // alone; a change in view size makes the key differ and re-applies the crop.
            if (applyKey.value == nextApplyKey) return
            applyKey.value = nextApplyKey
            // Clearing the skip log means a later skip is logged again, even if it matches one
            // logged before this apply.
            skipLog.value = null
            applyCenterCropTextureTransform(
                textureView = view,
                videoWidth = decision.width,
                videoHeight = decision.height
            )
        }
        is InitialTransformDecision.Skip -> {
            // The transform is reset to the identity matrix only when a crop had been applied, so
            // repeated skips do not replace the matrix.
            if (applyKey.value != null) {
                applyKey.value = null
                view.setTransform(Matrix())
            }
            val nextLog = InitialTransformSkipLogKey(
                reason = decision.reason,
                videoSizeWidth = player?.videoSize?.width ?: 0,
                videoSizeHeight = player?.videoSize?.height ?: 0,
                nativeVideoWidth = nativeVideoWidth,
                nativeVideoHeight = nativeVideoHeight,
                intendedUri = intendedUri.orEmpty(),
                playerUri = player?.currentMediaItem?.localConfiguration?.uri?.toString().orEmpty()
            )
            // Logs only when the reason, sizes or URIs change, avoiding a warning on every update
            // call.
            if (skipLog.value != nextLog) {
                skipLog.value = nextLog
                Timber.w(
                    "ANDROID-1551 initial-transform skipped reason=%s videoSize=%dx%d nativeDims=%dx%d intendedUri=%s playerUri=%s",
                    decision.reason.name,
                    player?.videoSize?.width ?: 0,
                    player?.videoSize?.height ?: 0,
                    nativeVideoWidth,
                    nativeVideoHeight,
                    intendedUri.orEmpty(),
                    player?.currentMediaItem?.localConfiguration?.uri?.toString().orEmpty()
                )
            }
        }
    }
}

/**
 * Example: on a 1080x2000 screen, a 1080x600 player at top 1700 shows 300 of 600 rows, which is
 * 0.5 and passes; at top 1800 it shows 200/600 = 0.33 and fails.
 */
fun isPlayerInVisibleRegion(
    playerTop: Float,
    playerLeft: Float,
    playerWidth: Float,
    playerHeight: Float,
    screenWidth: Float,
    screenHeight: Float,
    visibilityThreshold: Float = VISIBILITY_THRESHOLD
): Boolean {
    // Unmeasured players or an unknown window size count as not visible.
    if (playerWidth <= 0 || playerHeight <= 0 || screenWidth <= 0 || screenHeight <= 0) return false

    val visibleHeightPercentage = visibleFractionOnAxis(
        start = playerTop,
        end = playerTop + playerHeight,
        axisSize = screenHeight,
        contentSize = playerHeight
    )

    val visibleWidthPercentage = visibleFractionOnAxis(
        start = playerLeft,
        end = playerLeft + playerWidth,
        axisSize = screenWidth,
        contentSize = playerWidth
    )

    // Both axes must pass, so a player that is fully visible vertically but slid half off sideways
    // at 0.3 still fails.
    return visibleHeightPercentage >= visibilityThreshold && visibleWidthPercentage >= visibilityThreshold
}

/**
 * Returns the fraction (0.0 .. 1.0) of the object spanning [start..end] that overlaps [0..axisSize].
 * Returns 0.0 for degenerate object/axis sizes to keep callers NaN-free.
 */
fun visibleFractionOnAxis(start: Float, end: Float, axisSize: Float, contentSize: Float): Float {
    // Guards against division by zero in the return statement below.
    if (axisSize <= 0f || contentSize <= 0f) return 0f
    val visibleStart = start.coerceAtLeast(0f)
    val visibleEnd = end.coerceAtMost(axisSize)
    // Example: start -100, end 300, axis 1000, content 400 gives (300 - 0) / 400 = 0.75; an object
    // entirely above the axis gives a negative span that is clamped to 0.
    return (visibleEnd - visibleStart).coerceAtLeast(0f) / contentSize
}

/**
 * Checks whether newAspectRatio lies within plus or minus tolerancePercent of oldAspectRatio, with
 * both bounds inclusive; for 1.0 and 5 the allowed range is 0.95 to 1.05, so 1.04 passes.
 */
fun isAspectRatioWithinTolerance(
    oldAspectRatio: Float,
    newAspectRatio: Float,
    tolerancePercent: Float
): Boolean {
    // Non-positive ratios or a negative tolerance always give false.
    if (oldAspectRatio <= 0f || newAspectRatio <= 0f || tolerancePercent < 0f) return false
    val tolerance = tolerancePercent / 100f
    val minAllowed = oldAspectRatio * (1f - tolerance)
    val maxAllowed = oldAspectRatio * (1f + tolerance)
    return newAspectRatio >= minAllowed && newAspectRatio <= maxAllowed
}
