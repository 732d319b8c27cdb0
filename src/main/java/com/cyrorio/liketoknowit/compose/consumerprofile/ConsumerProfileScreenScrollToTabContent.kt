package com.cyrorio.liketoknowit.compose.consumerprofile

import androidx.compose.foundation.lazy.LazyListState

/** Scrolls so posts/products body sits below header and segment chrome. */
internal suspend fun scrollToTabContent(
    listState: LazyListState,
    internalTabContentTopOffsetPx: Int,
) {
    listState.scrollToItem(
        index = 3,
        scrollOffset = -internalTabContentTopOffsetPx,
    )
}
