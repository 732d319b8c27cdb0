package com.cyrorio.liketoknowit.compose.postcard

/**
 * Classification of a Stitch's media: consumable and cover-photo counts, plus whether
 * the storytelling badge and the multi-photo pager should be shown.
 */
data class StorytellingClassification(
    val consumableMediaCount: Int,
    val coverPhotoCount: Int,
    val showBadge: Boolean,
    val showPager: Boolean,
)
