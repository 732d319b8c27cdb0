/*
 * A flow collector that ignores each upstream value and reads totalVisibleItemsSeen from the
 * current grid state instead. It passes that reading downstream only when it is above
 * state.allMaxFeedPostsSeen.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.foundation.lazy.grid.LazyGridState
import kotlinx.coroutines.flow.FlowCollector
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.favoritesfeed.totalVisibleItemsSeen

@Suppress("LocalVariableName")
class PostscriptAllMapNotNullCollector(
    private val collector: FlowCollector<Int>,
    private val allGridState: MutableState<LazyGridState> ,
    private val state: CreatorShopVM
): FlowCollector<Int> { override suspend fun emit(value: Int) {
    // With a stored maximum of 12, a reading of 15 is forwarded and a reading of 12 is dropped.
    val currentIndex = totalVisibleItemsSeen(allGridState.value)
    // Only forward counts beyond the highest one seen so far
    if (currentIndex > state.allMaxFeedPostsSeen.intValue) collector.emit(currentIndex)
} }
