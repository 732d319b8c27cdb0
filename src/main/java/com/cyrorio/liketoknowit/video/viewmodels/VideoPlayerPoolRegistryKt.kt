@file:JvmName("VideoPlayerPoolRegistryKt")

package com.cyrorio.liketoknowit.video.viewmodels

/**
 * Pools that should drop players when [active] is the single warm pool retainer.
 * Used by [VideoPlayerPoolRegistry] when releasing inactive pools.
 */
fun selectPoolsToRelease(
    active: VideoPlayerPoolRegistry.ReleasablePool?,
    all: List<VideoPlayerPoolRegistry.ReleasablePool>,
): List<VideoPlayerPoolRegistry.ReleasablePool> = all.filter { it !== active }
