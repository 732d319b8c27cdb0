/*
 * Renders an LTK hero image in Compose inside a box whose size follows the image's width-to-height
 * ratio. The ratio starts from the LTK's stored dimensions and is refined once the loaded drawable
 * reports its real size. HeroImageComposable picks a display URL from a fixed list of candidates,
 * each checked by asDisplayableHeroCandidate against the post's video URLs, sizes the request
 * through ImageMemoryPolicy, and loads it with Coil under a grey placeholder and a spinner.
 * getModifier turns the style and ratio into a size modifier and writes the derived fixedWidth or
 * fixedHeight back into the view model, where the request sizing reads it on later recompositions.
 */
package com.cyrorio.liketoknowit.compose.ltkheroimage

import android.graphics.BitmapFactory
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onLayoutRectChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.min
import androidx.lifecycle.compose.LocalLifecycleOwner
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.galnerel.runway.foundations.RunwayColors
import com.cyrorio.liketoknowit.appeventtracking.modifiers.onImpressionChange
import com.cyrorio.liketoknowit.compose.gestures.passThroughDoubleTap
import com.cyrorio.liketoknowit.compose.gestures.pinchToZoomInPlace
import com.cyrorio.liketoknowit.compose.gestures.rememberHeroZoomState
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.LtkHeroImageVM
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.Style
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.utilities.images.ImageMemoryPolicy
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper
import com.cyrorio.liketoknowit.utilities.images.applyImageMemoryPolicy
import common.extensions.KotlinExtensions.nullIfBlank
import java.net.URL
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * Width divided by height, used when the LTK has no usable dimensions; 1.25 makes the box 1.25
 * times as wide as it is tall.
 */
private const val DEFAULT_ASPECT_RATIO = 1.25f

@Composable
fun HeroImageComposable(state: LtkHeroImageVM) {
    val lifecycleOwner = LocalLifecycleOwner.current


    // Remembered without keys, so the scale is fixed by the style seen on first composition.
    val scale = remember {
        when (state.style) {
            Style.FIXED_WIDTH -> ContentScale.FillWidth
            Style.FIXED_HEIGHT -> ContentScale.FillHeight
            Style.FIXED, Style.SQUARE, Style.WRAP -> ContentScale.Crop
        }
    }

    val aspect = state.ltkWithPublisher.value.ltk

    // For example, a 1000x800 hero gives 1.25; if either dimension is zero or negative, the
    // default is used.
    val initialAspect =
        if (aspect.heroImageWidth > 0 && aspect.heroImageHeight > 0) {
            aspect.heroImageWidth.toFloat() / aspect.heroImageHeight
        } else {
            DEFAULT_ASPECT_RATIO
        }

    // Held as state so onSuccess can compare the decoded image's ratio against the latest value
    // rather than the initial one.
    var aspectRatio = remember {
        mutableFloatStateOf(initialAspect)
    }

    // Holds the size modifier as state; replacing it in the effect or in onSuccess recomposes the
    // box. The first getModifier call here also writes fixedWidth or fixedHeight into the view
    // model during composition.
    val createModifier = remember {
        mutableStateOf(
            getModifier(
                inputModifier = Modifier,
                ltkHeroImageVM = state,
                aspectRatio = initialAspect
            )
        )
    }

    // Runs on first composition and whenever the LTK changes. In the else branch only the modifier
    // is rebuilt with the default ratio; aspectRatio keeps its previous value.
    LaunchedEffect(state.ltkWithPublisher.value.ltk) {
        state.ltkWithPublisher.value.ltk.let { aspect ->
            if (aspect.heroImageWidth > 0 && aspect.heroImageHeight > 0) {
                aspectRatio.floatValue = aspect.heroImageWidth.toFloat() / aspect.heroImageHeight
                createModifier.value =
                    getModifier(
                        inputModifier = Modifier,
                        ltkHeroImageVM = state,
                        aspectRatio = aspectRatio.floatValue
                    )
            } else {
                createModifier.value = getModifier(
                    inputModifier = Modifier,
                    ltkHeroImageVM = state,
                    DEFAULT_ASPECT_RATIO
                )
            }
        }
    }

    // Centralized video URL set (PostV3 + legacy media objects)

    // We compute a safe display URL: cover photo -> video poster -> PostV3 hero -> lite cover photo -> LTK hero
    // Avoid storing non-displayable URLs (e.g., .mp4). Use asDisplayableHeroCandidate guard throughout.

    val postV3 = state.postV3
    val mediaObjects = state.ltkWithPublisher.value.mediaObjects
    // Non-blank CDN URLs of every "video" media object from both the post and the LTK; the set
    // merges duplicates. These are passed to each candidate check below.
    val videoUrls = remember(postV3, mediaObjects) {
        buildSet {
            state.postV3?.mediaObjects?.asSequence()?.filter { it.type == "video" }
                ?.mapNotNull { it.mediaCdnUrl?.nullIfBlank() }
                ?.forEach { add(it) }

            state.ltkWithPublisher.value.mediaObjects?.asSequence()?.filter { it.type == "video" }
                ?.mapNotNull { it.mediaCdnUrl?.nullIfBlank() }
                ?.forEach { add(it) }
        }
    }

    val heroUrl = state.ltkWithPublisher.value

    // Candidates are tried in order: post cover photo, first post video's first thumbnail, post
    // hero image, LTK cover photo, LTK hero image. The first one that asDisplayableHeroCandidate
    // does not reject wins, and the result is an empty string when none pass.
    val displayUrl = remember(postV3, heroUrl, videoUrls) {
        val photoUrl = postV3?.coverPhotos?.firstOrNull()?.mediaCdnUrl
        val v3VideoPoster =
            postV3?.mediaObjects
                ?.firstOrNull { it.type == "video" }
                ?.thumbnails
                ?.firstOrNull()
                ?.mediaCdnUrl
        val liteUrl = heroUrl.coverPhotos?.firstOrNull()?.mediaCdnUrl

        photoUrl
            .asDisplayableHeroCandidate(videoUrls)
            ?: v3VideoPoster.asDisplayableHeroCandidate(videoUrls)
            ?: postV3?.heroImage.asDisplayableHeroCandidate(videoUrls)
            ?: liteUrl.asDisplayableHeroCandidate(videoUrls)
            ?: heroUrl.ltk.heroImage.asDisplayableHeroCandidate(videoUrls)
            ?: ""
    }

    var density = LocalDensity.current
    // Pixel size of the box: FIXED_HEIGHT reads the width that getModifier derived, and
    // FIXED_WIDTH reads the derived height; every other case uses side. For example, side 200.dp
    // at density 2 gives 400 px.
    var currentWidth = with(density) {
        (if (state.style == Style.FIXED_HEIGHT) state.fixedWidth.value else state.side).toPx()
            .toInt()
    }
    var currentHeight = with(density) {
        (if (state.style == Style.FIXED_WIDTH) state.fixedHeight.value else state.side).toPx()
            .toInt()
    }
    // Keep Compose image load memory-safe and screen-relative.
    val imageRequestSizeSpec =
        ImageMemoryPolicy.requestSpec(
            ImageMemoryPolicy.SurfaceType.HERO_IMAGE,
            LocalWindowInfo.current.containerSize.width,
            currentWidth,
            LocalWindowInfo.current.containerSize.height,
            currentHeight,
        )

    // The URL is requested at the target width chosen from the window size and the box size.
    val sizedImageUrl =
        NetworkImageHelper.getSizedImageUrl(displayUrl, imageRequestSizeSpec.targetWidthPx)

    val zoomState = rememberHeroZoomState()
    val scope = rememberCoroutineScope()

    // Gestures are attached only when in-place zoom is on; without an onDoubleTap handler a
    // remembered no-op lambda is passed.
    val zoomGestureModifier: Modifier = if (state.enableInPlaceZoom) {
        Modifier
            .pinchToZoomInPlace(
                zoomState,
                scope
            )
            .passThroughDoubleTap(
                state.onDoubleTap ?: remember {
                { }
            })
    } else Modifier

    // Keyed on the URL, so a new URL starts with the error flag cleared.
    val hasError = remember(sizedImageUrl) { mutableStateOf(false) }

    // With no URL, nothing is drawn. isImageLoaded is set after the composition is applied, and
    // the function returns before the theme and box.
    if (sizedImageUrl.isBlank()) {
        SideEffect {
            state.isImageLoaded.value = true
        }
        return
    }

    LtkTheme {
        val currentValue = createModifier.value
        // When enabled, impressions are reported from layout bounds changes, throttled to at most
        // one report per 100 ms.
        var impression = if (state.processImpressions) {
            Modifier.onLayoutRectChanged(throttleMillis = 100L) { bounds ->
                onImpressionChange(
                    state,
                    bounds,
                    lifecycleOwner,
                )
            }
        } else {
            Modifier
        }

        // Build the Box with consolidated modifier chain
        val boxModifier = currentValue
            .then(impression)
            .border(
                width =1.dp,
                color=state.borderColor ?: Color.Transparent,
                shape = state.shape
            )
            .UiTracking("img_ltk_hero" + state.index)
            .clip(state.shape)

        Box(
            modifier = boxModifier,
            contentAlignment = Alignment.TopStart
        ) {
            // Grey fill shown until the image loads, and kept after a load error.
            if (!state.isImageLoaded.value || hasError.value) {
                Box(Modifier.fillMaxSize().background(RunwayColors.baseGreyBlue50))
            }
            AsyncImage(
                model =  ImageRequest.Builder(LocalContext.current)
                        .data(sizedImageUrl)
                        .crossfade(true)
                    .applyImageMemoryPolicy(
                    imageRequestSizeSpec,
                )
                    .build(),
                contentDescription = state.ltkWithPublisher.value.ltk.caption,
                modifier = Modifier
                    .fillMaxSize()
                    .then(zoomGestureModifier),
                onSuccess = { successState ->
                    hasError.value = false;
                    state.isImageLoaded.value = true;
                    var width = successState.result.drawable.intrinsicWidth
                    var height = successState.result.drawable.intrinsicHeight
                    if (width > 0 && height > 0) {
                        // Ratio of the decoded drawable's intrinsic size; e.g. 1080x1350 gives
                        // 0.8.
                        var newAspect = width.toFloat() / height
                        // The 0.01 tolerance skips rebuilding for tiny rounding differences. With
                        // an assumed 1.25 and a real 0.8 (difference 0.45), the modifier is
                        // rebuilt; under FIXED_WIDTH with side 300.dp the height changes from
                        // 240.dp to 375.dp.
                        if (abs(aspectRatio.floatValue - newAspect) > 0.01f) {
                            aspectRatio.floatValue = newAspect
                            createModifier.value = getModifier(
                                inputModifier = Modifier,
                                ltkHeroImageVM = state,
                                aspectRatio = aspectRatio.floatValue
                            )
                        }
                    }

                },
                onError = {
                    hasError.value = true
                },
                contentScale = scale,
            )

            // The spinner shows only while loading without error, capped at 25.dp or side if that
            // is smaller.
            if (!state.isImageLoaded.value && !hasError.value) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .width(min(25.dp, state.side))
                        .height(min(25.dp, state.side))
                        .align(Alignment.Center),
                    color = RunwayColors.baseGreyBlue100,
                    strokeWidth = 2.dp
                )
            }
        }
    }
}

/**
 * Maps the style to a size modifier. For FIXED_WIDTH and FIXED_HEIGHT it also stores the derived
 * dimension in the view model, which later drives the pixel request size. Callers here pass only
 * positive ratios, so the division cannot be by zero.
 */
private fun getModifier(
    inputModifier: Modifier,
    ltkHeroImageVM: LtkHeroImageVM,
    aspectRatio: Float,
): Modifier {
    // Adjust modifier based on style, no need for .then in each branch

    return when (ltkHeroImageVM.style) {
        Style.FIXED_WIDTH -> {
            // Height equals side divided by the ratio; side 300.dp at ratio 1.25 gives 240.dp.
            ltkHeroImageVM.fixedHeight.value = ltkHeroImageVM.side / aspectRatio
            inputModifier
                .height(ltkHeroImageVM.fixedHeight.value)
                .width(ltkHeroImageVM.side)
        }
        Style.FIXED_HEIGHT -> {
            // Width equals side times the ratio; side 300.dp at ratio 0.8 gives 240.dp.
            ltkHeroImageVM.fixedWidth.value = ltkHeroImageVM.side * aspectRatio
            inputModifier
                .width(ltkHeroImageVM.fixedWidth.value)
                .height(ltkHeroImageVM.side)
        }
        // Uses the stored width and height as they stand and ignores the ratio; padding after
        // sizing insets the content inside that box.
        Style.FIXED -> {
            inputModifier
                .width(width = ltkHeroImageVM.fixedWidth.value)
                .height(height = ltkHeroImageVM.fixedHeight.value)
                .padding(ltkHeroImageVM.padding)
        }
        Style.SQUARE -> {
            inputModifier
                .width(ltkHeroImageVM.side)
                .height(ltkHeroImageVM.side)
                .padding(ltkHeroImageVM.padding)
        }
        // Ignores side, ratio and padding; the box takes its content's size.
        Style.WRAP -> {
            inputModifier.wrapContentSize()
        }
    }

}


/**
 * Reads only an image's header over the network on the IO dispatcher to get width divided by
 * height. It passes that ratio to runWhenDone, or 1.0 when the header yields no size or any
 * exception occurs. The callback runs on the IO dispatcher. The whole block is limited to 1000 ms,
 * with separate 1000 ms connect and read timeouts.
 */
suspend fun fetchImageDimensionsLightweight(imageUrl: String, runWhenDone:  (Float) -> Unit) {
    var gotException = false
    withContext(Dispatchers.IO) {
        try {
            withTimeout(1000) {
                val url = URL(imageUrl)
                val connection = url.openConnection()
                connection.connectTimeout = 1000
                connection.readTimeout = 1000
                connection.connect()

                connection.getInputStream().use { inputStream ->
                    val options = BitmapFactory.Options().apply {

                        // Just decode bounds without loading into memory
                        inJustDecodeBounds = true
                    }
                    // With inJustDecodeBounds set, only outWidth and outHeight are filled and no
                    // bitmap is kept.
                    BitmapFactory.decodeStream(inputStream, null, options)
                    if (options.outWidth > 0 && options.outHeight > 0) {
                        // Returns from the timeout block so the 1.0 fallback below is not reported
                        // as well.
                        return@withTimeout runWhenDone(options.outWidth.toFloat() / options.outHeight.toFloat())
                    }
                }
                // Reached when the header gave no positive size.
                if (!gotException) {
                    runWhenDone(1.0f)
                }
            }
        } catch (e: Exception) {
            // Also catches the timeout, because withTimeout throws TimeoutCancellationException,
            // which is an Exception; the caller still gets 1.0.
            e.printStackTrace()
            gotException = true
            runWhenDone(1.0f)
        }
    }
}
