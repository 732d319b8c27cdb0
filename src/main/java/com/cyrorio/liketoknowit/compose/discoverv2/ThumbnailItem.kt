package com.cyrorio.liketoknowit.compose.discoverv2

import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher

/**
 * A thumbnail item. Either an actual LTK (image or video) or a placeholder.
 */
sealed class ThumbnailItem {
    /**
     * Hero images and videos wrap the same LtkWithPublisher and differ only in case type.
     */
    data class HeroImage(val lwp: LtkWithPublisher) : ThumbnailItem()
    data class Video(val lwp: LtkWithPublisher) : ThumbnailItem()
    /**
     * A single shared instance, so every placeholder compares equal.
     */
    data object Placeholder : ThumbnailItem()
}
