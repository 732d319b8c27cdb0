/*
 * A flow collector for the video grid that ignores each upstream value and reads
 * totalVisibleItemsSeen from videoGridState instead. It emits that reading downstream only when it
 * is above state.videoMaxFeedPostsSeen.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.favoritesfeed.totalVisibleItemsSeen

@Suppress("LocalVariableName")
class PostscriptVideoMapNotNullCollector(
    private val collector: FlowCollector<Int>,
    private val videoGridState: MutableState<LazyGridState>,
    private val state: CreatorShopVM
): FlowCollector<Int>  { override suspend fun emit(value: Int) {
    // With a stored maximum of 8, a reading of 10 goes downstream, while a reading of 8 or 5 is
    // dropped.
    val currentIndex = totalVisibleItemsSeen(videoGridState.value)
    // Only forward counts beyond the highest one seen so far
    if (currentIndex > state.videoMaxFeedPostsSeen.intValue) collector.emit(currentIndex)
} }
