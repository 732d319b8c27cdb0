/*
 * Animates the given list back to its first item, suspending until scrolling finishes.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollToTop(listState: LazyListState) {
    listState.animateScrollToItem(0)
}
