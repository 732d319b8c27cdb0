/*
 * Carries the inputs of a swipeable video feed. The creators' videos flow supplies the starting
 * point, the constructor labels are fixed at creation, and the mutable filters are set afterwards.
 */
package com.cyrorio.liketoknowit.compose.video.viewmodels

import com.cyrorio.liketoknowit.compose.video.SvfFeedType
import models.VideoAt
import models.flows.video.flows.AllCreatorsVideosFlow

/**
 * What opens the full-screen video feed (posted on the main bus): the creators' videos to swipe
 * through and where in them to start, the feed's layout, and where it was opened from
 * ([referringComponent] is the feed, [referrer] the screen, [parentPage] the page above it). A
 * hashtag, profile or highlighted product narrows what the feed loads next, from [nextCursor].
 */
class SwipeableVideoFeedVM(
    val flow: AllCreatorsVideosFlow,
    val feedType: SvfFeedType = SvfFeedType.VVF,
    val referringComponent: String = "",
    val parentPage: String = "",
    val referrer: String = "",
) {
    /**
     * All four values start empty and are set after construction.
     */
    var hashtag: String = ""
    var profileId: String = ""
    var highlightedProductId: String = ""
    var nextCursor: String = ""

    /** The creator and video the feed opens at. */
    val videoAt: VideoAt get() = flow.videoAt.value
}
