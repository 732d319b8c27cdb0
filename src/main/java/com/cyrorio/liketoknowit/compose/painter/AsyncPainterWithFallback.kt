package com.cyrorio.liketoknowit.compose.painter

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter
import coil.request.CachePolicy
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.fullstory.FS
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper
import common.extensions.KotlinExtensions.nullIfBlank
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Ceiling in pixels for the Glide override size used by [getViaGlide]
 * (see [glideOverrideDimension]).
 */
const val GLIDE_FALLBACK_MAX_DIMENSION_PX = 1080
/**
 * Maximum accepted in-memory byte size of a bitmap from the Glide fallback ([getViaGlide]).
 * Larger bitmaps are recompressed once and rejected if still too large.
 */
const val MAX_IMAGE_SIZE = 8_000_000 // 8 MB

/**
 * Returns [displayPx] if it lies in `1..ceilingPx`, otherwise [ceilingPx].
 */
fun glideOverrideDimension(displayPx: Int, ceilingPx: Int = GLIDE_FALLBACK_MAX_DIMENSION_PX): Int {
    // The range 1..ceilingPx excludes 0 and negatives, so the -1 "unknown" marker maps to the
    // ceiling. For example, 500 gives 500, -1 gives 1080, and 2000 gives 1080.
    return displayPx.takeIf { it in 1..ceilingPx } ?: ceilingPx
}

fun getViaGlide(
    scope: CoroutineScope,
    url: String,
    context: Context,
    maxWidthPx: Int = -1,
    maxHeightPx: Int = -1,
    runWhenDone: (Bitmap?) -> Unit
) {
    // The Glide submit().get() blocks, so it runs on IO. runWhenDone is also called on that IO
    // thread, which is where the callback at 183–204 writes its Compose state.
    scope.launch(Dispatchers.IO) {
        // runCatching also catches exceptions thrown inside runWhenDone itself. In that case
        // runWhenDone is invoked a second time, with null.
        runCatching {
            // Downscale in Glide; unknown or oversized dimensions use the 1080px ceiling.
            val w = glideOverrideDimension(maxWidthPx)
            val h = glideOverrideDimension(maxHeightPx)
            runWhenDone(
                Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .override(w, h)
                    .transform(
                        RoundedCorners(24)
                    )
                    .submit()
                    .get()
            )
        }.onFailure {
            // Report failure as a missing bitmap
            runWhenDone(null)
        }
    }
}

/**
 * Loads an image from [imageUrl] with Coil. When [concatWidthAsParamToUrl] is positive, the URL is
 * sized to that width in pixels (and to [concatHeightAsParamToUrl] when that is positive too).
 *
 * If Coil fails and no [onError] is given, the image is fetched once more via Glide
 * ([getViaGlide]). A Glide bitmap above [MAX_IMAGE_SIZE] bytes is recompressed as JPEG and
 * rejected if it is still too large.
 *
 * @param imageUrl used for the Coil [ImageRequest] and the Glide fallback; Glide is not used
 *   when it is null or blank.
 * @param isImageLoaded set to true when the Glide fallback delivers a bitmap.
 * @param isImageError when true, [errorResource] is loaded instead of the URL.
 * @param onError when non-null, called instead of the Glide fallback.
 */
@Deprecated(
    "Use rememberAsyncImagePainter with coil ImageRequest instead",
    ReplaceWith("rememberAsyncImagePainter(model = ImageRequest.Builder(LocalContext.current).data(imageUrl).build())"),
    DeprecationLevel.WARNING
)
@Composable
fun asyncPainterWithFallback(
    imageUrl: String?,
    concatWidthAsParamToUrl: Dp,
    concatHeightAsParamToUrl: Dp = -1.dp,
    isImageLoaded: MutableState<Boolean> = remember(imageUrl) { mutableStateOf(false) },
    isImageError: MutableState<Boolean> = remember(imageUrl) { mutableStateOf(false) },
    placeholder: Int = R.drawable.ltk_image_placeholder,
    errorResource: Int = placeholder,
    contentScale: ContentScale,
    onError: ((request: ImageRequest, error: ErrorResult) -> Unit)? = null,
    onSuccess: ((request: ImageRequest, success: SuccessResult) -> Unit)
): AsyncImagePainter {
    val context = LocalContext.current
    val density = LocalDensity.current
    // This is remembered without keys, so a later change to concatWidthAsParamToUrl or to density
    // is not picked up. For example, 100.dp at density 2.625 gives 262px.
    val concatWidthParam = remember {
        with(density) { (concatWidthAsParamToUrl).toPx().toInt() }
    }
    // Non-positive heights map to -1. That tells getViaGlide to use the 1080px ceiling, and it is
    // also passed as is to the URL helper.
    val concatHeightParam = remember {
        if (concatHeightAsParamToUrl > 0.dp) {
            with(density) { (concatHeightAsParamToUrl).toPx().toInt() }
        } else {
            -1
        }
    }
    val scope = rememberCoroutineScope()

    val fallbackBitmapState = remember(imageUrl) {
        mutableStateOf<Bitmap?>(null)
    }
    val currentUrlState = rememberUpdatedState(imageUrl)

    val currentUrl = currentUrlState.value
    // This is keyed only on the URL. The width and height params are captured once at 117 and 120.
    val finalSizedImageUrl = remember(currentUrl) {
        // Without a positive width, the URL is used unchanged, including null.
        if (concatWidthAsParamToUrl > 0.dp) {
            NetworkImageHelper.getSizedImageWithFixedScaleURL(
                currentUrl ?: "",
                concatWidthParam,
                concatHeightParam
            )
        } else {
            currentUrl
        }
    }
    val painter = rememberAsyncImagePainter(
        model = ImageRequest.Builder(LocalContext.current)
            .data(
                when {
                    // The error state wins over everything, including a fallback bitmap already
                    // loaded.
                    isImageError.value -> errorResource
                    // A recycled fallback bitmap is skipped, and the request goes back to the URL
                    // branches. A bitmap set at 203 makes the builder take this branch on the next
                    // recomposition.
                    fallbackBitmapState.value?. let {
                        !FS.bitmap_isRecycled(it)
                    } == true -> fallbackBitmapState.value
                    concatWidthAsParamToUrl > 0.dp -> finalSizedImageUrl
                    else -> imageUrl
                }
            )
            .crossfade(true)
            .placeholder(placeholder)
            .fallback(placeholder)
            .networkCachePolicy(CachePolicy.ENABLED)
            .diskCachePolicy(CachePolicy.ENABLED)
            .listener(
                object :
                    ImageRequest.Listener {
                    // onStart and onCancel are intentionally left as no-ops here.
                    override fun onStart(request: ImageRequest) {}
                    override fun onError(request: ImageRequest, result: ErrorResult) {
                        // A caller-supplied onError fully replaces the Glide fallback and the
                        // error-state handling.
                        if (onError != null) {
                            onError.invoke(request, result)
                        } else if (imageUrl != null && imageUrl.nullIfBlank() != null) {
                            // If the error status is set we just show the error
                            if (!isImageError.value && fallbackBitmapState.value == null) {
                                // Pass width/height in px so Glide can downscale before decode;
                                // -1 falls back to 1080px in getViaGlide.
                                getViaGlide(
                                    scope = scope,
                                    url = imageUrl,
                                    context = context,
                                    maxWidthPx = concatWidthParam,
                                    maxHeightPx = concatHeightParam
                                ) { bitmap ->
                                    if (bitmap == null) {
                                        isImageError.value = true
                                    } else {
                                        var finalBitmap = bitmap
                                        // Recompressing to JPEG does not shrink the decoded
                                        // bitmap's byteCount when it decodes back at the same size
                                        // and config. The 200 check decides whether the bitmap is
                                        // kept.
                                        if (bitmap.byteCount > MAX_IMAGE_SIZE) {
                                            val stream = ByteArrayOutputStream()
                                            bitmap.compress(
                                                Bitmap.CompressFormat.JPEG,
                                                85,
                                                stream
                                            )
                                            val bytes = stream.toByteArray()
                                            finalBitmap = android.graphics.BitmapFactory.decodeStream(
                                                java.io.ByteArrayInputStream(
                                                    bytes
                                                )
                                            )
                                        }
                                        // The same ceiling applies after recompression. A bitmap
                                        // still over MAX_IMAGE_SIZE sets the error state, so
                                        // errorResource is shown instead.
                                        if (finalBitmap.byteCount > MAX_IMAGE_SIZE) {
                                            isImageError.value = true
                                        } else {
                                            fallbackBitmapState.value = finalBitmap
                                            isImageLoaded.value = true
                                        }
                                    }
                                }
                            }
                        }
                    }

                    override fun onCancel(request: ImageRequest) {}
                    // Only the caller's onSuccess is called. isImageLoaded is set only by the
                    // Glide fallback path.
                    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                        onSuccess.invoke(request, result)
                    }
                }
            )
            .build(),
        contentScale = contentScale
    )
    return painter
}
