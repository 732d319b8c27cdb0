package com.cyrorio.liketoknowit.compose.consumerprofile

import androidx.compose.foundation.lazy.LazyListState

/** Scrolls so the segment tab row (posts / products / …) is just below the header chrome. */
internal suspend fun scrollToSegmentChrome(
    listState: LazyListState,
    segmentChromeTopOffsetPx: Int,
) {
    listState.scrollToItem(
        index = 2,
        scrollOffset = -segmentChromeTopOffsetPx,
    )
}
