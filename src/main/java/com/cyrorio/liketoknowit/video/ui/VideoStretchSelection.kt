package com.cyrorio.liketoknowit.video.ui

import androidx.media3.common.VideoSize

fun selectInitialTransformUri(
    explicitInitialTransformUri: String?,
    currentIndex: Int,
    mediaItemUris: List<String?>
): String? {
    // An index out of range yields a null current URI, so the first item is used as the fallback.
    return selectInitialTransformUri(
        explicitInitialTransformUri = explicitInitialTransformUri,
        currentMediaItemUri = mediaItemUris.getOrNull(currentIndex),
        firstMediaItemUri = mediaItemUris.firstOrNull()
    )
}

fun selectInitialTransformUri(
    explicitInitialTransformUri: String?,
    currentMediaItemUri: String?,
    firstMediaItemUri: String?
): String? {
    // Blank strings count as absent. For example, explicit "" with current "a" gives "a", and all
    // blank or null gives null.
    return explicitInitialTransformUri?.takeIf { it.isNotBlank() }
        ?: currentMediaItemUri?.takeIf { it.isNotBlank() }
        ?: firstMediaItemUri?.takeIf { it.isNotBlank() }
}

/**
 * Chooses dimensions for an initial TextureView transform.
 *
 * @param exoPlayerVideoSize The player's current video size; ignored unless both sides are positive.
 * @param exoPlayerCurrentUri Current player media item path or URL.
 * @param intendedUri URI that is meant to be playing.
 * @param nativeVideoWidth Fallback native video width.
 * @param nativeVideoHeight Fallback native video height.
 */
fun selectInitialTransformDecision(
    exoPlayerVideoSize: VideoSize?,
    exoPlayerCurrentUri: String?,
    intendedUri: String?,
    nativeVideoWidth: Int,
    nativeVideoHeight: Int
): InitialTransformDecision {
    val videoSize = exoPlayerVideoSize?.takeIf { it.width > 0 && it.height > 0 }
    val hasNativeDims = nativeVideoWidth > 0 && nativeVideoHeight > 0
    // Video size is treated as stale only when both URIs are known and differ, and a missing URI
    // never makes it stale.
    val isStaleVideoSize =
        videoSize != null &&
            !intendedUri.isNullOrBlank() &&
            !exoPlayerCurrentUri.isNullOrBlank() &&
            intendedUri != exoPlayerCurrentUri

    if (videoSize != null && !isStaleVideoSize) {
        return InitialTransformDecision.FromVideoSize(
            width = videoSize.width,
            height = videoSize.height
        )
    }

    // Native dims win over a stale player size, and a stale size is never used.
    if (hasNativeDims) {
        return InitialTransformDecision.FromNativeDims(
            width = nativeVideoWidth,
            height = nativeVideoHeight
        )
    }

    // The skip reason records why nothing was usable: a stale size takes priority over having no
    // dimensions at all.
    return if (isStaleVideoSize) {
        InitialTransformDecision.Skip(SkipReason.StaleVideoSize)
    } else {
        InitialTransformDecision.Skip(SkipReason.NoDimsUsable)
    }
}
