package com.cyrorio.liketoknowit.compose.creatorchat

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.delay

/**
 * Scroll a chat list to its first item after a short delay.
 */
suspend fun scrollChatToTop(
    viewModel: CreatorChatVM,
    listState: LazyListState
) {
    delay(150)
    // Any failure while scrolling is swallowed, so a cancelled or failed scroll never reaches the
    // caller.
    runCatching {
        if (viewModel.messages.isNotEmpty()) {
            listState.animateScrollToItem(0, scrollOffset = 0)
        }
    }
}
