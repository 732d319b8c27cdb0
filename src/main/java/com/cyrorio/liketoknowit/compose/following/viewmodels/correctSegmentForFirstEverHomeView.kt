package com.cyrorio.liketoknowit.compose.following.viewmodels

import com.cyrorio.liketoknowit.compose.following.HomeFeedSegment

/**
 * If the Following segment is selected, switches the pager to the Recommended
 * segment when it exists and isn't already selected.
 */
internal suspend fun FollowingScreenVM.correctSegmentForFirstEverHomeView() {
    // Does nothing unless Following is the current segment.
    if (!isFollowingSegmentSelected()) return
    val recommendedIndex = segments.indexOf(HomeFeedSegment.Recommended)
    // A negative index means Recommended is absent from the segments, so the selection stays put.
    if (recommendedIndex >= 0 && recommendedIndex != selectedSegmentIndex.intValue) {
        selectSegment(recommendedIndex)
    }
}
